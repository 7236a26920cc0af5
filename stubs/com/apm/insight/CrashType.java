// Stand-in for the APM crash SDK's crash kinds (com.apm.insight), not served here.
package com.apm.insight;

public enum CrashType {
    JAVA, NATIVE
}
