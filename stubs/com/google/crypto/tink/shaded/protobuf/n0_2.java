// Stand-in for an obfuscated SDK class (no published library has it): only the members this
// project reads, settable.
package com.google.crypto.tink.shaded.protobuf;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class n0_2 {

	/** The five query parameter names that upload URLs keep. */
	public static String[] m = {"tt_data", "device_id", "device_platform", "channel", "version_code"};

	/** Deletes the file, or the directory with everything in it. */
	public static void B(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** A copy of the JSON object; empty for null. */
	public static JSONObject q(JSONObject source) {
		try {
			return source == null ? new JSONObject() : new JSONObject(source.toString());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
