/*
 * Stand-in for the workflow server, which this project can't have: it lets the client API run.
 * It answers <JF_GetHistory> (table Alarm, with an optional WHERE USERNAME=) and <JF_GetAlarmDefs/>
 * from its data file, plain or encrypted as the request came, and 400 for anything else.
 * Run: java stubs/JFServer.java PORT stubs/jf-data.xml
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JFServer
{
	private static final Pattern QUERY = Pattern.compile(
		"<JF_GetHistory><!\\[CDATA\\[SELECT \\* from (\\w+)(?: WHERE USERNAME=(.+))?\\]\\]></JF_GetHistory>");
	private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})|UE_BS_");
	private static Element m_data;

	public static void main(String[] args) throws Exception {
		m_data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1])).getDocumentElement();
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("JFServer listening on port " + args[0]);
			while (true) {
				try (Socket sock = server.accept()) {
					serve(sock);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads one request (header lines, a blank line, the content, a 0 byte) and answers it.
	 */
	private static void serve(Socket sock) throws Exception {
		InputStream in = new BufferedInputStream(sock.getInputStream());
		String header = readLine(in);
		boolean encrypted = header.indexOf(' ') < 0;
		if (encrypted) header = new String(decrypt(header), UTF_8);
		for (String line; !(line = readLine(in)).isEmpty(); ) header += "\n" + line;
		Matcher length = Pattern.compile("Content-Length: (\\d+)").matcher(header);
		byte[] content = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
		in.read();
		String command = new String(encrypted ? decrypt(new String(content, UTF_8)) : content, UTF_8);
		command = ESCAPE.matcher(command).replaceAll(m -> Matcher.quoteReplacement(
			m.group(1) == null ? "\\" : String.valueOf((char)Integer.parseInt(m.group(1), 16))));
		String status = "200 OK", body = "";
		Matcher query = QUERY.matcher(command);
		if (command.equals("<JF_GetAlarmDefs/>")) {
			body = toXml(m_data.getElementsByTagName("JF_AlarmDefs").item(0));
		} else if (query.matches() && query.group(1).equals("Alarm")) {
			body = toXml(getHistory(query.group(2)));
		} else {
			status = "400 Unknown command or table";
		}
		if (!body.isEmpty()) {
			body = escape(body);
			if (encrypted) body = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, body.getBytes(UTF_8)));
		}
		OutputStream out = sock.getOutputStream();
		out.write(("HTTP/1.0 " + status + "\nJS-ServerIntVersion:9.1\n" + body).getBytes(UTF_8));
		out.flush();
	}

	/**
	 * Returns the alarm history, only the user's records when a user is given.
	 */
	private static Node getHistory(String user) {
		Element history = (Element)m_data.getElementsByTagName("JF_History").item(0).cloneNode(true);
		NodeList records = history.getElementsByTagName("Record");
		for (int i = records.getLength() - 1; i >= 0; i--) {
			if (user != null && !user.equals(((Element)records.item(i)).getAttribute("user"))) {
				history.removeChild(records.item(i));
			}
		}
		return history;
	}

	private static String toXml(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter text = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(text));
		return text.toString();
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			sb.append(c == '\\' ? "UE_BS_" : c > 0x7F ? String.format("\\u%04x", (int)c) : String.valueOf(c));
		}
		return sb.toString();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0 && b != '\n'; ) line.write(b);
		return line.toString(UTF_8);
	}

	private static byte[] decrypt(String text) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim()));
	}

	/**
	 * Blowfish on the client's 16-byte key, which is all zeros.
	 */
	private static byte[] crypt(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(new byte[16], "Blowfish"));
		return cipher.doFinal(data);
	}
}
