// Stand-in for the APM crash SDK's global state (com.apm.insight.g_2), not served here.
package com.apm.insight;

import android.content.Context;

public class g_2 {
    /** The application context, set by the host at init. */
    public static Context a;
}
