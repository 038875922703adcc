package com.platform.LSFJobFlow.api;

/**
 * Hands out the encryption used on the channel.
 */
class JFEncryptor
{
	/**
	 * Returns the encryption on the given key.
	 */
	static JFEncryptionINF getEncryptor(byte[] key) throws Exception {
		return new JFEncryption128(key);
	}
}
