// Stand-in for an APM crash SDK holder class (com.apm.insight.b), not served here.
package com.apm.insight;

public class b {
    public static Object a;
}
