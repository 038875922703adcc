package com.platform.LSFJobFlow.api;

/**
 * A growable buffer of characters.
 */
class JFCharBuffer
{
	private StringBuilder m_buffer;

	JFCharBuffer(int capacity) {
		m_buffer = new StringBuilder(capacity);
	}

	void append(char[] chars, int offset, int len) {
		m_buffer.append(chars, offset, len);
	}

	/**
	 * Returns exactly the characters appended.
	 */
	char[] array() {
		return toString().toCharArray();
	}

	public String toString() {
		return m_buffer.toString();
	}
}
