package com.platform.LSFJobFlow.api;

/**
 * The login kinds; nothing in this package logs in.
 */
class JFLoginManager
{
	static boolean m_isSSOLogin = false;
	static boolean m_isPACLogin = false;
}
