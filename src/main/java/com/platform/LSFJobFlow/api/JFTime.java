package com.platform.LSFJobFlow.api;

/**
 * A time given by the server as text.
 */
class JFTime
{
	private java.util.Date m_time;

	JFTime(String text) throws java.text.ParseException {
		m_time = JFDateTimeParser.oldParse(text);
	}

	/**
	 * Returns the time as text in the local time zone.
	 */
	String getTimeString() {
		return JFDateTimeParser.format(m_time, java.util.TimeZone.getDefault());
	}
}
