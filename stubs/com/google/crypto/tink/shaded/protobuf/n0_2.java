// Stand-in for the SDK's shaded file and JSON helpers.
package com.google.crypto.tink.shaded.protobuf;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class n0_2 {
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
