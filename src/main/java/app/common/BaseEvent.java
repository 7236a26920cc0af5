package app.common;

import org.json.JSONException;
import org.json.JSONObject;

/** An event with a name, its parameters and the time it happened. */
public class BaseEvent {
	public String name;
	public JSONObject params = new JSONObject();
	public long time = System.currentTimeMillis();

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("event", name).put("params", params).put("local_time_ms", time);
	}
}
