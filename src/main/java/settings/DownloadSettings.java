package settings;

import org.json.JSONObject;

import model.DownloadModel;

/** Download settings per item: the item's own settings, else the global ones that the host sets. */
public final class DownloadSettings {

	public static volatile JSONObject global = new JSONObject();

	private final JSONObject values;

	private DownloadSettings(JSONObject values) {
		this.values = values;
	}

	public static DownloadSettings forModel(DownloadModel model) {
		return new DownloadSettings(model != null && model.settings != null ? model.settings : global);
	}

	/** The int under [key], or 0 when it is missing or not a number. */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return values.optInt(key, defaultValue);
	}
}
