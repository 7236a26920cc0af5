// Stand-in for the ad SDK's logging utility (obfuscated name): logs a caught throwable.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class wp {

	public static void z(Throwable throwable) {
		Log.w("wp", throwable);
	}
}
