// Stand-in for the APM crash SDK's entry class (com.apm.insight), not served here.
package com.apm.insight;

public class Npth {
    /** Whether a Java crash after a native crash is reported too; off in this stand-in. */
    public static boolean hasCrashWhenNativeCrash() {
        return false;
    }
}
