package com.platform.LSFJobFlow.api;

import java.util.HashMap;

/**
 * This class represents a view on alarms.
 */
public
class JFAlarmView extends JFStatusListener
{
	private static final String m_szTopic = "js_alarms";

	JFAdminManager 		m_adminMgr = null;
	JFHistoryManager 	m_histMgr = null;

	private JFFilter	m_filter = null;

	private HashMap 	m_alarmMap = new HashMap();
	private static Object mutex = new Object();
	
	/**
	 * Constructs an alarm view without a filter.
	 */
	public JFAlarmView()
	throws Exception
	{
		this(null);
	}

	/**
	 * Constructs an alarm view, with an optional alarm filter.
	 * <p><b>Note:</b> Only the user field of JFFilter, if set, can effect the view.
	 * Other fields are ignored.
	 */
	public JFAlarmView(JFFilter filter) throws Exception {
		super();
		m_filter = filter;
		m_adminMgr = new JFAdminManager();
		m_histMgr = new JFHistoryManager();
		synchronized(mutex) {
			refresh();
		}
	}

	/**
	 * Stubbed, no functionality
	 */
	public
	void registerWithJMS(){};


	/**
	 * Stubbed, no functionality
	 */
	public
	void unregisterWithJMS(){};

	/**
	 * Refreshes the information being maintained by this object.
	 */
	public void refresh() {
		synchronized(mutex) {
		m_alarmMap.clear();
		getInfoFromDaemon();
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * Updates the information being maintained by this object.
	 * @param updateInfo A JMS update message
	 */
	public void onStatusUpdate(JFUpdateMsg updateInfo) {
		String methodName = "JFAlarmView::onStatusUpdate";
		JFDebug.println("Entered: " + methodName);

		synchronized(mutex) {

		String alarmTime;
		String name = updateInfo.getAttributeValue("Name");
		String alarmName = updateInfo.getAttributeValue("AlarmName");
		JFDebug.println(methodName + ": Operation: <" + updateInfo.getOperation() + ">" +
		  "Name: <" + name + ">" +
		  "alarmName: <" + alarmName + ">");

		if (updateInfo.getOperation().equals("Add")) {
			try {
				// parse data into the JFAlarmInfo structure
				String description = updateInfo.getAttributeValue("Description");
				String type = updateInfo.getAttributeValue("Type");
				String notification = updateInfo.getAttributeValue("Notification");
				String fTime = updateInfo.getAttributeValue("FinishTime");
				String output = updateInfo.getAttributeValue("Output");
				alarmTime = new JFTime(fTime).getTimeString();
				JFAlarmInfo newAlarm = new JFAlarmInfo(alarmName,
								type, 
								description,
								notification,
								alarmTime,
								output);

				m_alarmMap.put(alarmName, newAlarm);
			} catch(Exception e) {
				JFDebug.printStackTrace(e);
			}
		} else if (updateInfo.getOperation().equals("Remove")) {
			m_alarmMap.remove(alarmName);
		}
		}
		setChanged();
		notifyObservers();
		JFDebug.println("Finished: " + methodName);
	}

	/**
	 * Set a filter.  Only the user field
	 * of the JFFilter is taken into consideration when
	 * creating the view.
	 */
	public void setFilter(JFFilter filter) {
		m_filter = filter;
	}

	/**
	 * Remove the filter.
	 */
	public void removeFilter() {
		setFilter(null);
	}

	/**
	 * Returns a list of the alarms being viewed by this object.
	 */
	public JFAlarmInfo[] getAlarmList() {
		JFAlarmInfo[] result;

		synchronized(mutex) {
		result = (JFAlarmInfo[])(m_alarmMap.values().toArray(new JFAlarmInfo[0]));
		}

		return result;
	}

	/**
	 * Does nothing.
	 */
	public void finalize() {
	}


	/**
	 * Fills the alarm map from the alarm history and the alarm definitions
	 * held by the daemon.
	 */
	private void getInfoFromDaemon() {
		String query = "SELECT * from Alarm";
		if (m_filter != null) {
			String user = m_filter.getUser();
			if (user != null && !user.equals("")) {
				query += " WHERE USERNAME=" + user;
			}
		}
		JFHistory history = null;
			
		try {
			history = m_histMgr.getHistoryObject(query);
		} catch(JFException ue) {
			JFDebug.println("ignore the exception since it is called from fresh\n" + ue);
		} catch(Exception e) {
			JFDebug.printStackTrace(e);
			return;
		}

		if (history == null) {
			return;
		}

		JFHistoryRecord[] records = history.getRecords();

		if (records.length <= 0) {
			return;
		}

		JFAlarmInfo newAlarm = null;
		JFAlarmDef[] definitions = null;

		try {
			definitions = m_adminMgr.getAlarmDefinitions();
		} catch(Exception e) {
			JFDebug.printStackTrace(e);
		}

		String user = null;
		String alarmTime = null;
		String alarmName = null;
		String type = null;
		String description = null;
		String output = null;
		String[] actionData = null;
		for (int i = 0; i < records.length; i++) {
			user = records[i].getUser();
			alarmTime = records[i].getTime();
			alarmName = records[i].getKey();
			type = null;
			description = null;
			output = null;
			actionData = records[i].getActionData();
			for (int j = 0; j < actionData.length; j++) {
				// Entries are KEY=value; unlabelled entries after Output continue the output
				if (actionData[j].indexOf("Type") == 0) {
					type = (actionData[j].substring(actionData[j].indexOf('=')+1)); 
				} else if (actionData[j].indexOf("Description") == 0) {
					description = (actionData[j].substring(actionData[j].indexOf('=')+1)); 
				} else if (actionData[j].indexOf("Output") == 0) {
					output = (actionData[j].substring(actionData[j].indexOf('=')+1)); 
				} else if (output != null) {
					output += "\n";
					output += actionData[j];
				}
			}
			newAlarm = new JFAlarmInfo(alarmName,
							type, 
							description,
							getNotificationField(definitions, type),
							alarmTime,
							output);
			m_alarmMap.put(alarmName, newAlarm);
		}
	}

	private String getNotificationField(JFAlarmDef[] definitions, String strAlarmDefName) {
		if (definitions == null || strAlarmDefName == null) {
			return null;
		}
		JFAlarmDef theAlarmDefToUse = null;
		for (int i = 0; i < definitions.length; i++) {
			if (strAlarmDefName.equalsIgnoreCase(definitions[i].getName())) {
				theAlarmDefToUse = definitions[i];
				break;
			}
		}
		if (theAlarmDefToUse == null || theAlarmDefToUse.getNotificationAddress() == null) {
			return null;
		}
		else {
			return theAlarmDefToUse.getNotificationMethod() +
				"[" + theAlarmDefToUse.getNotificationAddress().toString() + "]";
		}
	}
}
