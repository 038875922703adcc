package com.platform.LSFJobFlow.api;

import java.util.Map;

/**
 * A status update: an operation (Add, Remove) and its attributes.
 */
public class JFUpdateMsg
{
	private String	m_operation;
	private Map<String, String>	m_attributes;

	public JFUpdateMsg(String operation, Map<String, String> attributes) {
		m_operation = operation;
		m_attributes = attributes;
	}

	public String getOperation() {
		return m_operation;
	}

	public String getAttributeValue(String name) {
		return m_attributes.get(name);
	}
}
