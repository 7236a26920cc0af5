// Stand-in for the SDK's logger: writes the throwable to the log.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class wp {
	public static void z(Throwable t) {
		Log.w("wp", t);
	}
}
