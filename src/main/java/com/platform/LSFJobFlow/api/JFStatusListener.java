package com.platform.LSFJobFlow.api;

/**
 * A view that takes status updates and tells its observers of each change.
 */
public abstract class JFStatusListener extends java.util.Observable
{
	public abstract void onStatusUpdate(JFUpdateMsg updateInfo);

	public abstract void registerWithJMS();

	public abstract void unregisterWithJMS();
}
