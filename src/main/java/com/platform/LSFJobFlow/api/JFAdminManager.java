/*
 * Fetches the alarm definitions by sending a JF_GetAlarmDefs command through
 * JFConfigManager.request. Each AlarmDef element of the reply becomes a JFAlarmDef, built from its
 * name, method and address attributes.
 */
package com.platform.LSFJobFlow.api;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the server for its definitions.
 */
public class JFAdminManager
{
	/**
	 * Returns the alarm definitions.
	 */
	public JFAlarmDef[] getAlarmDefinitions() throws JFException {
		// The search covers the whole reply tree in document order, and a reply with no AlarmDef
		// gives an empty array.
		NodeList nodes = JFConfigManager.request("<JF_GetAlarmDefs/>").getElementsByTagName("AlarmDef");
		JFAlarmDef[] defs = new JFAlarmDef[nodes.getLength()];
		for (int i = 0; i < defs.length; i++) {
			Element def = (Element)nodes.item(i);
			defs[i] = new JFAlarmDef(def.getAttribute("name"), def.getAttribute("method"), def.getAttribute("address"));
		}
		return defs;
	}
}
