// Stand-in for the APM crash SDK's per-aid instance (com.apm.insight.f), not served here.
package com.apm.insight;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class f {
    /** The registered instances by aid. */
    public static Map<String, f> c_3 = new ConcurrentHashMap<>();

    private final String aid;
    private final JSONObject data;

    public f(String aid, JSONObject data) {
        this.aid = aid;
        this.data = data;
        c_3.put(aid, this);
    }

    public String g() {
        return aid;
    }

    /** The crash data of this aid for the given crash type. */
    public JSONObject c(CrashType type, Object extra, boolean flag) {
        return data;
    }
}
