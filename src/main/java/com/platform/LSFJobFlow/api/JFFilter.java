package com.platform.LSFJobFlow.api;

/**
 * A filter on the user.
 */
public class JFFilter
{
	private String m_user = null;

	public void setUser(String user) {
		m_user = user;
	}

	public String getUser() {
		return m_user;
	}
}
