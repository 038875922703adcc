/*
 * Maps text to and from the server's ASCII-only form; fromUnicodeEscape decodes only the first len
 * characters of data.
 */
package com.platform.LSFJobFlow.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Escapes text for the server: each character above 0x7F as \\uXXXX, each backslash as UE_BS_.
 */
class JFUTFConverter
{
	private static final String BACKSLASH = "UE_BS_";
	/**
	 * One pattern finds both markers in a single pass, and group 1 is null only for the backslash
	 * marker.
	 */
	private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})|" + BACKSLASH);

	static String toUnicodeEscape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (c == '\\') sb.append(BACKSLASH);
			else if (c > 0x7F) sb.append(String.format("\\u%04x", (int)c));
			else sb.append(c);
		}
		return sb.toString();
	}

	static char[] fromUnicodeEscape(char[] data, int len) {
		// quoteReplacement stops a decoded backslash from being read as replacement syntax.
		return ESCAPE.matcher(new String(data, 0, len)).replaceAll(m -> Matcher.quoteReplacement(
			m.group(1) == null ? "\\" : String.valueOf((char)Integer.parseInt(m.group(1), 16)))).toCharArray();
	}
}
