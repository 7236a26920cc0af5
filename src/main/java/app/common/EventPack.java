package app.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One upload batch: header, session and events, and the body built from them. */
public class EventPack {
	public JSONObject header;
	public String sessionId;
	public List<TrackedEvent> events;
	public JSONObject body;

	/** Tags every event with the session. */
	public void fillCommon() {
		try {
			for (TrackedEvent event : events) {
				event.params.put("session_id", sessionId);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the batch size and the send time into the header. */
	public void fillMeta() {
		try {
			header.put("event_count", events.size()).put("send_time", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public JSONObject buildBody() {
		try {
			JSONArray array = new JSONArray();
			for (TrackedEvent event : events) {
				array.put(event.toJson());
			}
			return new JSONObject().put("header", header).put("session_id", sessionId).put("events", array);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
