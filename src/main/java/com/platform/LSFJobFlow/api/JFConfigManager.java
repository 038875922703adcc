package com.platform.LSFJobFlow.api;

import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The client settings, read from the system properties JF_SERVER_URL, JF_TIMEOUT,
 * JF_ENCRYPT and JF_EXTERNAL_LOGIN, the server version, and the requests to the server.
 */
class JFConfigManager
{
	private static String m_serverVersion = null;

	static boolean isExternalLogin() {
		return Boolean.getBoolean("JF_EXTERNAL_LOGIN");
	}

	static String getServerVersion() {
		return m_serverVersion;
	}

	/**
	 * Keeps the server version; the flag is kept for callers and not used here.
	 */
	static void setServerVersion(String version, boolean bSave) {
		m_serverVersion = version;
	}

	/**
	 * Sends one command to the server through the broker and returns the reply's root element.
	 */
	static Element request(String command) throws JFException {
		try {
			String url = System.getProperty("JF_SERVER_URL", "http://localhost:1966/");
			CommBrokerINF broker = new HTTPcommBroker(url, Integer.getInteger("JF_TIMEOUT", 0));
			broker.setEncrypt(Boolean.getBoolean("JF_ENCRYPT"));
			Properties args = new Properties();
			args.setProperty("method", "POST");
			args.setProperty("uri", new java.net.URL(url).getPath());
			args.setProperty("content-owner", System.getProperty("user.name"));
			args.setProperty("content", command);
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(broker.sendRecv(args))).getDocumentElement();
		} catch (Exception e) {
			throw new JFException(e.getMessage(), e);
		}
	}
}
