package com.platform.LSFJobFlow.api;

/**
 * Encrypts the bytes sent on the channel into text, and back.
 */
interface JFEncryptionINF
{
	public String marshallChannel(byte[] data) throws Exception;

	public byte[] unmarshallChannel(String text) throws Exception;
}
