package com.platform.LSFJobFlow.api;

/**
 * Debug output, printed only when the setting JF_DEBUG is true.
 */
class JFDebug
{
	static boolean debugMode = Boolean.getBoolean("JF_DEBUG");

	static void println(String text) {
		if (debugMode) System.out.println(text);
	}

	static void printStackTrace(Throwable e) {
		if (debugMode) e.printStackTrace();
	}
}
