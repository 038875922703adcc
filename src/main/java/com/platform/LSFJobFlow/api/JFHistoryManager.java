/*
 * Sends a history query to the server inside the CDATA section of a JF_GetHistory command. Each
 * Record element of the reply becomes a JFHistoryRecord holding its key, user and time attributes
 * and the text of its Data children.
 */
package com.platform.LSFJobFlow.api;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the server for its history.
 */
public class JFHistoryManager
{
	/**
	 * Returns the history records that the query selects.
	 */
	public JFHistory getHistoryObject(String query) throws JFException {
		NodeList nodes = JFConfigManager.request("<JF_GetHistory><![CDATA[" + query + "]]></JF_GetHistory>")
			.getElementsByTagName("Record");
		JFHistoryRecord[] records = new JFHistoryRecord[nodes.getLength()];
		for (int i = 0; i < records.length; i++) {
			Element record = (Element)nodes.item(i);
			// The search for Data stays below this record, so each record gets only its own lines,
			// in document order; a record with no Data gets an empty array.
			NodeList data = record.getElementsByTagName("Data");
			String[] lines = new String[data.getLength()];
			for (int j = 0; j < lines.length; j++) {
				lines[j] = data.item(j).getTextContent();
			}
			records[i] = new JFHistoryRecord(record.getAttribute("key"), record.getAttribute("user"),
				record.getAttribute("time"), lines);
		}
		return new JFHistory(records);
	}
}
