// Stand-in for the AppLog analytics SDK's facade: only the members this project calls, with
// settable state in place of the SDK's.
package com.apm.applog;

import android.content.Context;

public class AppLog {

	public static volatile Context appContext;
	public static volatile boolean newUserMode;
	public static volatile boolean encryptAndCompress;

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isNewUserMode(Context context) {
		return newUserMode;
	}

	public static boolean getEncryptAndCompress() {
		return encryptAndCompress;
	}
}
