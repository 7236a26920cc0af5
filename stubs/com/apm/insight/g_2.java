// Stand-in for the crash SDK's globals: the app context and the configured ALog upload URL.
package com.apm.insight;

import android.content.Context;

public class g_2 {
	public static Context a;

	public static final class g {
		public static String alogUploadUrl;

		public static String getAlogUploadUrl() {
			return alogUploadUrl;
		}
	}
}
