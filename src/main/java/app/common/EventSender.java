package app.common;

import android.os.Handler;

import org.json.JSONObject;

/** Packs stored events with the header and session and uploads them (TaskRunner default kind). */
public class EventSender {
	public static class HeaderSource {
		public final JSONObject header = new JSONObject();

		public JSONObject getHeader() {
			return header;
		}
	}

	public static class Session {
		public String id;
	}

	public static class Storage {
		public final EventStore eventStore = new EventStore();
	}

	public final HeaderSource headerSource = new HeaderSource();
	public final Session session = new Session();
	public final EventUploader uploader;
	/** Gets the events of a failed upload back as message 8. */
	public final Handler handler;
	public long lastUploadFailTime;
	private final Storage storage = new Storage();

	public EventSender(EventUploader uploader, Handler handler) {
		this.uploader = uploader;
		this.handler = handler;
	}

	public Storage getStorage() {
		return storage;
	}
}
