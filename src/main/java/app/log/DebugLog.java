/*
 * Writes debug messages under the fixed tag kDebug through android.util.Log.
 */
package app.log;

import android.util.Log;

public final class DebugLog {
	private DebugLog() {
	}

	public static void debug(String message) {
		Log.d("kDebug", message);
	}
}
