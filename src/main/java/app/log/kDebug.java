package app.log;

import android.util.Log;

public final class kDebug {
	private kDebug() {
	}

	public static void debug(String message) {
		Log.d("kDebug", message);
	}
}
