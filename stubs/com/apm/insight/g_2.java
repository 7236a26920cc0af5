// Stand-in for the APM crash SDK's globals (com.apm.insight.g_2), not served here: the app
// context and the configured ALog and event upload URLs.
package com.apm.insight;

import android.content.Context;

public class g_2 {
    /** The application context, set by the host at init. */
    public static Context a;

    public static final class g {
        public static String alogUploadUrl;
        /** Where upload tasks post their event records; nothing is sent while it is null. */
        public static String uploadUrl;

        public static String getAlogUploadUrl() {
            return alogUploadUrl;
        }
    }
}
