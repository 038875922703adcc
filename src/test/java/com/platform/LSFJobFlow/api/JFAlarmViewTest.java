/*
 * Runs the alarm view end to end against stubs/JFServer.java. startServer launches that server as
 * a child process on a free port with stubs/jf-data.xml, waits for its listening line and points
 * JF_SERVER_URL at it; stopServer kills the process and clears the property. The tests list the
 * alarms plain and encrypted, switch user filters on one view with refresh, and feed Add and
 * Remove updates while counting observer notifications. The expected names and fields depend on
 * that data file.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The alarm view through the managers and the broker, against the stand-in server stubs/JFServer.java.
 */
public class JFAlarmViewTest
{
	private static Process s_server;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// The probe socket is closed before the child starts, so the child can bind the port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		s_server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/JFServer.java",
			"" + port, "stubs/jf-data.xml").redirectErrorStream(true).start();
		// With stderr merged into stdout, a startup error becomes the first line and fails the
		// contains check.
		assertTrue(new BufferedReader(new InputStreamReader(s_server.getInputStream())).readLine().contains("listening"));
		// JFConfigManager.request reads this property on every call, so every request the tests
		// make goes to the child.
		System.setProperty("JF_SERVER_URL", "http://localhost:" + port + "/");
	}

	@AfterClass
	public static void stopServer() {
		s_server.destroy();
		System.clearProperty("JF_SERVER_URL");
	}

	private static Map<String, JFAlarmInfo> getAlarms(JFAlarmView view) {
		Map<String, JFAlarmInfo> alarms = new TreeMap<>();
		// Keying by name means a duplicate name keeps only the last alarm with that name.
		for (JFAlarmInfo alarm : view.getAlarmList()) alarms.put(alarm.getName(), alarm);
		return alarms;
	}

	private static void checkAllAlarms() throws Exception {
		Map<String, JFAlarmInfo> alarms = getAlarms(new JFAlarmView());
		assertEquals(Set.of("A1", "A2", "A3"), alarms.keySet());
		JFAlarmInfo alarm = alarms.get("A1");
		assertEquals("mail", alarm.getType());
		assertEquals("Disk almost full", alarm.getDescription());
		assertEquals("Email[ops@example.com]", alarm.getNotification());
		assertEquals("Wed Dec 16 10:00:00 UTC 2026", alarm.getTime());
		// The newline in the output has to survive the whole trip.
		assertEquals("/var at 91%\n/home at 95%", alarm.getOutput());
		// The backslashes pass the round trip only if the UE_BS_ escaping is undone on the client
		// side.
		assertEquals("Missing file C:\\jobs\\in.csv", alarms.get("A3").getDescription());
	}

	@Test
	public void listsAllAlarms() throws Exception {
		checkAllAlarms();
	}

	@Test
	public void listsAllAlarmsEncrypted() throws Exception {
		// JF_ENCRYPT is read on each request, so every request of checkAllAlarms is encrypted. The
		// property is cleared in finally so other tests stay plain.
		System.setProperty("JF_ENCRYPT", "true");
		try {
			checkAllAlarms();
		} finally {
			System.clearProperty("JF_ENCRYPT");
		}
	}

	@Test
	public void filtersByUser() throws Exception {
		JFFilter filter = new JFFilter();
		filter.setUser("zoë");
		JFAlarmView view = new JFAlarmView(filter);
		assertEquals(Set.of("A2"), getAlarms(view).keySet());
		filter = new JFFilter();
		filter.setUser("bob");
		// The new filter is only checked after refresh.
		view.setFilter(filter);
		view.refresh();
		assertEquals(Set.of("A1", "A3"), getAlarms(view).keySet());
		view.removeFilter();
		view.refresh();
		assertEquals(Set.of("A1", "A2", "A3"), getAlarms(view).keySet());
	}

	@Test
	public void takesUpdates() throws Exception {
		JFAlarmView view = new JFAlarmView();
		int[] told = {0};
		view.addObserver((observable, arg) -> told[0]++);
		view.onStatusUpdate(new JFUpdateMsg("Add", Map.of("AlarmName", "A9", "Type", "page",
			"FinishTime", "Wed Dec 16 10:00:00 UTC 2026", "Output", "done")));
		assertEquals(1, told[0]);
		JFAlarmInfo alarm = getAlarms(view).get("A9");
		assertEquals("page", alarm.getType());
		assertEquals("done", alarm.getOutput());
		// The time given by an update is expected reformatted through JFTime in the local zone,
		// not kept as given.
		assertEquals(new JFTime("Wed Dec 16 10:00:00 UTC 2026").getTimeString(), alarm.getTime());
		view.onStatusUpdate(new JFUpdateMsg("Remove", Map.of("AlarmName", "A9")));
		assertEquals(2, told[0]);
		// Removing A9 by AlarmName leaves exactly the three alarms that were listed.
		assertEquals(Set.of("A1", "A2", "A3"), getAlarms(view).keySet());
	}
}
