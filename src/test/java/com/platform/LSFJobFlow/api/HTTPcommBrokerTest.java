/*
 * Tests HTTPcommBroker against a local server socket that answers one connection. getBroker starts
 * a thread that records the request bytes in m_request, writes back a fixed reply and closes the
 * socket. Each test builds its arguments with getArguments, then checks the decoded reply, the
 * recorded request, the server version kept in JFConfigManager or the exception thrown. The static
 * server version is reset where a test depends on it.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CyclicBarrier;
import org.junit.Test;

/**
 * The broker against a server socket that records the request and sends back a set reply.
 */
public class HTTPcommBrokerTest
{
	/**
	 * This field is volatile because the server thread writes it and the test thread reads it
	 * after the broker call returns.
	 */
	private volatile String m_request;

	private HTTPcommBroker getBroker(String reply) throws IOException {
		// Port 0 picks a free port. The socket listens before the broker exists, so the broker's
		// connection waits in the queue even if the thread has not reached accept yet.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			// Closing the listening socket after the single connection gives each broker exactly
			// one answer.
			try (server; Socket sock = server.accept()) {
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				// Reading stops at a 0 byte or at the end of the stream, and the 0 byte is not
				// recorded.
				for (int b; (b = sock.getInputStream().read()) > 0; ) request.write(b);
				m_request = request.toString("UTF-8");
				sock.getOutputStream().write(reply.getBytes("UTF-8"));
			} catch (IOException e) {
			}
		}).start();
		return new HTTPcommBroker("http://localhost:" + server.getLocalPort() + "/jf", 0);
	}

	private static Properties getArguments(String content) {
		Properties args = new Properties();
		args.setProperty("method", "POST");
		args.setProperty("uri", "/jf");
		args.setProperty("content-owner", "bob");
		args.setProperty("content", content);
		return args;
	}

	private static String read(Reader reader) throws IOException {
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		return text.toString();
	}

	@Test
	public void sendRecvEscapesAndTakesServerVersion() throws Exception {
		JFConfigManager.setServerVersion(null, false);
		HTTPcommBroker broker = getBroker("HTTP/1.0 200 OK\nJS-ServerIntVersion:7.2\n<r>caf\\u00e9 aUE_BS_b</r>");
		assertEquals("<r>café a\\b</r>", read(broker.sendRecv(getArguments("<JF_Shutdown/><q>é</q>"))));
		assertEquals("POST /jf HTTP/1.0\nContent-Length: 27\nContent-Owner: bob\nJS-EXTERNAL-LOGIN: FALSE\n"
			+ "JF_Shutdown: TRUE\n\n<JF_Shutdown/><q>\\u00e9</q>", m_request);
		assertEquals("7.2", JFConfigManager.getServerVersion());
	}

	@Test
	public void sendRecvByFileWritesReply() throws Exception {
		File[] files = new File[10];
		Thread[] calls = new Thread[files.length];
		// The barrier releases all ten calls together, so sendRecvByFile runs concurrently. Each
		// reply carries its own n, which shows which file went to which call.
		CyclicBarrier together = new CyclicBarrier(files.length);
		for (int i = 0; i < files.length; i++) {
			int n = i;
			HTTPcommBroker broker = getBroker("HTTP/1.0 200 OK\nJS-ServerIntVersion:9.1\n<ok n=\"" + n + "\"/>");
			calls[i] = new Thread(() -> {
				try {
					together.await();
					files[n] = broker.sendRecvByFile(getArguments("<q/>"));
				} catch (Exception e) {
				}
			});
			calls[i].start();
		}
		for (int i = 0; i < files.length; i++) {
			calls[i].join();
			// A call that threw leaves its slot null, and that fails here.
			assertEquals("<ok n=\"" + i + "\"/>", Files.readString(files[i].toPath()));
		}
		for (File file : files) file.delete();
	}

	@Test
	public void encryptsRequestAndReply() throws Exception {
		// The same encryption object encrypts the reply and decrypts the recorded request, so the
		// test passes only if the broker's channel encryption agrees with it.
		JFEncryptionINF encryption = JFEncryptor.getEncryptor(new byte[16]);
		HTTPcommBroker broker = getBroker("HTTP/1.0 200 OK\nJS-ServerIntVersion:9.1\n"
			+ encryption.marshallChannel("<ok>é</ok>".getBytes("UTF-8")));
		broker.setEncrypt(true);
		assertEquals("<ok>é</ok>", read(broker.sendRecv(getArguments("<q/>"))));
		// An encrypted request is the Base64 header block, a blank line, then the Base64 content.
		// Content-Length counts the characters of the encrypted content.
		String[] parts = m_request.split("\n\n");
		assertTrue(new String(encryption.unmarshallChannel(parts[0]))
			.startsWith("POST /jf HTTP/1.0\nContent-Length: " + parts[1].length() + "\n"));
		assertEquals("<q/>", new String(encryption.unmarshallChannel(parts[1])));
	}

	@Test
	public void failuresGiveTheirExceptions() throws Exception {
		// Statuses 402 and 403 both give JFIncompatibleIOException.
		for (String status : new String[] {"402 Old", "403 Old"}) {
			HTTPcommBroker broker = getBroker("HTTP/1.0 " + status + "\nJS-ServerIntVersion:9.1\n");
			assertThrows(JFIncompatibleIOException.class, () -> broker.sendRecv(getArguments("<q/>")));
		}
		// Any other failure status gives a plain IOException whose message ends with the status
		// text.
		HTTPcommBroker refusing = getBroker("HTTP/1.0 500 Disk full\nJS-ServerIntVersion:9.1\n");
		IOException e = assertThrows(IOException.class, () -> refusing.sendRecv(getArguments("<q/>")));
		assertTrue(e.getMessage(), e.getMessage().endsWith("Disk full"));
		// A 401 reply whose body is JS_LOGIN_REQUIRED also counts as incompatible.
		HTTPcommBroker login = getBroker("HTTP/1.0 401 Login\nJS-ServerIntVersion:9.1\nJS_LOGIN_REQUIRED");
		assertThrows(JFIncompatibleIOException.class, () -> login.sendRecv(getArguments("<q/>")));

		// Closing the socket frees the port, so nothing listens there. With no stored version, the
		// connection failure comes out as ConnectException.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		HTTPcommBroker nobody = new HTTPcommBroker("http://localhost:" + closed.getLocalPort() + "/", 0);
		assertThrows(java.net.ConnectException.class, () -> nobody.sendRecv(getArguments("<q/>")));
		// With version 6.0 stored, content holding é gives JFIncompatibleIOException instead of
		// ConnectException, even though nothing listens.
		JFConfigManager.setServerVersion("6.0", false);
		try {
			assertThrows(JFIncompatibleIOException.class, () -> nobody.sendRecv(getArguments("<q>é</q>")));
		} finally {
			// The version is cleared so that later tests start with none stored.
			JFConfigManager.setServerVersion(null, false);
		}
	}

	@Test
	public void parsesAndFormatsTimeText() throws Exception {
		Date time = new Date(1797415200000L);
		// Formatting in UTC and then parsing the text back must give the same instant.
		assertEquals(time, JFDateTimeParser.oldParse(JFDateTimeParser.format(time, TimeZone.getTimeZone("UTC"))));
		assertNull(JFDateTimeParser.oldParse(JFDateTimeParser.INVALID_DATE_FORMAT));
		TimeZone zone = TimeZone.getDefault();
		// getTimeString formats in the default zone, so the test changes that zone and restores it
		// in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// 10:00 UTC is 05:00 EST, because New York is five hours behind UTC in December.
			assertEquals("Wed Dec 16 05:00:00 EST 2026", new JFTime("Wed Dec 16 10:00:00 UTC 2026").getTimeString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
