/*
 * Holds the fields of one alarm, set once by package code and read back through getters with no
 * setters.
 */
package com.platform.LSFJobFlow.api;

/**
 * One alarm of the view.
 */
public class JFAlarmInfo
{
	private String m_name, m_type, m_description, m_notification, m_time, m_output;

	/**
	 * The arguments are kept as given and are not checked, so a null passed in is what the
	 * matching getter returns.
	 */
	JFAlarmInfo(String name, String type, String description, String notification, String time, String output) {
		m_name = name;
		m_type = type;
		m_description = description;
		m_notification = notification;
		m_time = time;
		m_output = output;
	}

	public String getName() { return m_name; }

	public String getType() { return m_type; }

	public String getDescription() { return m_description; }

	/** Returns the notification as method[address]. */
	public String getNotification() { return m_notification; }

	public String getTime() { return m_time; }

	public String getOutput() { return m_output; }
}
