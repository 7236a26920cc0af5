// Stand-in for the APM crash SDK's globals (com.apm.insight.g_2), not served here: the app
// context and the configured ALog upload URL.
package com.apm.insight;

import android.content.Context;

public class g_2 {
    /** The application context, set by the host at init. */
    public static Context a;

    public static final class g {
        public static String alogUploadUrl;

        public static String getAlogUploadUrl() {
            return alogUploadUrl;
        }
    }
}
