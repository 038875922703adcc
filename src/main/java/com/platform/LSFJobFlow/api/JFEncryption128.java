package com.platform.LSFJobFlow.api;

import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish on a 128 bit key, with the cipher text carried as Base64.
 */
class JFEncryption128 implements JFEncryptionINF
{
	private static boolean	m_bKey64 = false;
	private byte[]			m_key;

	JFEncryption128(byte[] key) {
		m_key = key;
	}

	/**
	 * Use only the first 64 bits of the key, as servers of version 5.31 do.
	 */
	static void setKey64(boolean key64) {
		m_bKey64 = key64;
	}

	private Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(m_bKey64 ? Arrays.copyOf(m_key, 8) : m_key, "Blowfish"));
		return cipher;
	}

	public String marshallChannel(byte[] data) throws Exception {
		return Base64.getEncoder().encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(data));
	}

	public byte[] unmarshallChannel(String text) throws Exception {
		return getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim()));
	}
}
