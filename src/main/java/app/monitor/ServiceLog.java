package app.monitor;

import org.json.JSONObject;

/** A service log waiting for the monitor. */
public class ServiceLog {
	public String serviceName;
	public int status;
	public JSONObject category;
	public JSONObject metric;
	public JSONObject duration;
	public JSONObject extra;
	public JSONObject extraLog;
}
