/*
 * Formats and parses dates in English with the pattern EEE MMM dd HH:mm:ss z yyyy through static
 * helpers, and parses a caller-given pattern through an instance holding one formatter and an
 * optional time zone.
 */
package com.platform.LSFJobFlow.api;

import java.text.SimpleDateFormat;
import java.util.Locale;

class JFDateTimeParser
{
	/**
	 * oldParse returns null for exactly this text instead of parsing it.
	 */
	public final static String INVALID_DATE_FORMAT = "000 000 00 00:00:00 0 0000";
	private SimpleDateFormat	m_formatter;
	
	static String format(java.util.Date time, java.util.TimeZone tz)
	{
		SimpleDateFormat localFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", new java.util.Locale("en"));
		// A null tz leaves the default time zone in place.
		if (tz != null) localFormat.setTimeZone(tz);
		return(localFormat.format(time));
	}

	public JFDateTimeParser(String format) {
		m_formatter = new SimpleDateFormat(format, new java.util.Locale("en"));
	}

	public void setTimeZone(java.util.TimeZone zone) {
		if(null != zone) {
			m_formatter.setTimeZone(zone);
		}
	}

	/**
	 * Synchronized because the one SimpleDateFormat held here keeps mutable state while parsing.
	 */
	public synchronized java.util.Date parse(String text)
	throws java.text.ParseException
	{
		return(m_formatter.parse(text));
	}

	static java.util.Date oldParse(String local)
	throws java.text.ParseException
	{
		if (local.equals(INVALID_DATE_FORMAT)) return(null);
		SimpleDateFormat localFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", new Locale("en"));
		return(localFormat.parse(local));
	}
}
