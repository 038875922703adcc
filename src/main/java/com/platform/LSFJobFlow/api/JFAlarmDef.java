package com.platform.LSFJobFlow.api;

/**
 * An alarm definition: its name and how it notifies.
 */
public class JFAlarmDef
{
	private String m_name, m_method, m_address;

	JFAlarmDef(String name, String method, String address) {
		m_name = name;
		m_method = method;
		m_address = address;
	}

	public String getName() { return m_name; }

	public String getNotificationMethod() { return m_method; }

	public String getNotificationAddress() { return m_address; }
}
