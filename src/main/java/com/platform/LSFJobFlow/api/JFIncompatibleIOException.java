package com.platform.LSFJobFlow.api;

/**
 * Thrown when the client and the server versions or settings do not fit.
 */
class JFIncompatibleIOException extends java.io.IOException
{
	JFIncompatibleIOException(String message) {
		super(message);
	}
}
