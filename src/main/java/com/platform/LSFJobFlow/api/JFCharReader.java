package com.platform.LSFJobFlow.api;

/**
 * A reader over the characters of a reply.
 */
class JFCharReader extends java.io.CharArrayReader
{
	JFCharReader(char[] chars) {
		super(chars);
	}
}
