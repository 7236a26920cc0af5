// Stand-in for the downloader's settings: values from a JSON config, or the default.
package com.ss.android.socialbase.downloader.i;

import org.json.JSONObject;

public class z_2 {
	private final JSONObject config;

	public z_2(JSONObject config) {
		this.config = config;
	}

	public String z(String key, String defaultValue) {
		return config.optString(key, defaultValue);
	}
}
