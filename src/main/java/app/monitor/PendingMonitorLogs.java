package app.monitor;

import java.util.LinkedList;
import java.util.List;

/** Logs queued before the monitor is ready; each list is its own lock. */
public class PendingMonitorLogs {
	public final List<ServiceLog> serviceLogs = new LinkedList<>();
	public final List<CommonLog> commonLogs = new LinkedList<>();
	public final List<SlaLog> slaLogs = new LinkedList<>();
}
