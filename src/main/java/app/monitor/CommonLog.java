package app.monitor;

import org.json.JSONObject;

/** A common log waiting for the monitor. */
public class CommonLog {
	public String logType;
	public JSONObject logData;
	public JSONObject extra;
}
