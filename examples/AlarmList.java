/*
 * Prints the alarms of the workflow server, all of them or one user's.
 * Run: java -cp target/classes -DJF_SERVER_URL=http://localhost:PORT/ examples/AlarmList.java [user]
 */
import com.platform.LSFJobFlow.api.JFAlarmInfo;
import com.platform.LSFJobFlow.api.JFAlarmView;
import com.platform.LSFJobFlow.api.JFFilter;

public class AlarmList
{
	public static void main(String[] args) throws Exception {
		JFFilter filter = null;
		if (args.length > 0) {
			filter = new JFFilter();
			filter.setUser(args[0]);
		}
		for (JFAlarmInfo alarm : new JFAlarmView(filter).getAlarmList()) {
			System.out.printf("%s  type %s  %s%n  notify %s at %s%n  output: %s%n", alarm.getName(), alarm.getType(),
				alarm.getDescription(), alarm.getNotification(), alarm.getTime(), alarm.getOutput());
		}
	}
}
