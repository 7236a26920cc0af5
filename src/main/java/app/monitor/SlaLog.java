package app.monitor;

import org.json.JSONObject;

/** An SLA (network request) log waiting for the monitor. */
public class SlaLog {
	public long duration;
	public long sendTime;
	public String url;
	public String ip;
	public String traceCode;
	public int status;
	public JSONObject extra;
}
