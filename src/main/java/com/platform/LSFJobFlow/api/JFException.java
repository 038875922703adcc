package com.platform.LSFJobFlow.api;

/**
 * Thrown when a request to the server fails.
 */
public class JFException extends Exception
{
	public JFException(String message, Throwable cause) {
		super(message, cause);
	}
}
