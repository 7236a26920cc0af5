/*
 * Maps a status code to fixed English text. Codes 1, 2, 3 and 18 have their own message; any
 * other, such as 7, gives "Google Play services error 7."
 */
package app.serviceinternal;

import android.content.Context;

/** Message text for a services error code. */
public final class ErrorMessages {
	private ErrorMessages() {
	}

	public static String getMessage(Context context, int code) {
		switch (code) {
			case 1: return "Google Play services is missing.";
			case 2: return "Google Play services needs an update.";
			case 3: return "Google Play services is disabled.";
			case 18: return "Google Play services is updating.";
			default: return "Google Play services error " + code + ".";
		}
	}
}
