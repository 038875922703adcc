package com.platform.LSFJobFlow.api;

/**
 * The history records that a query returned.
 */
public class JFHistory
{
	private JFHistoryRecord[] m_records;

	JFHistory(JFHistoryRecord[] records) {
		m_records = records;
	}

	public JFHistoryRecord[] getRecords() {
		return m_records;
	}
}
