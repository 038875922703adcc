package com.platform.LSFJobFlow.api;

/**
 * One history record: its key, user, time and action data lines.
 */
public class JFHistoryRecord
{
	private String m_key, m_user, m_time;
	private String[] m_actionData;

	JFHistoryRecord(String key, String user, String time, String[] actionData) {
		m_key = key;
		m_user = user;
		m_time = time;
		m_actionData = actionData;
	}

	public String getKey() { return m_key; }

	public String getUser() { return m_user; }

	public String getTime() { return m_time; }

	public String[] getActionData() { return m_actionData; }
}
