/*
 * Looks up the package's messages by key and can fill their {0}-style placeholders through
 * MessageFormat.
 */
package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages of the package, from JFResource.properties.
 */
class JFResource
{
	/**
	 * The bundle is loaded once, when the class initializes, so a missing bundle makes that
	 * initialization fail.
	 */
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle("com.platform.LSFJobFlow.api.JFResource");

	static String getString(String key) {
		return m_bundle.getString(key);
	}

	static String getString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
