/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: runtime settings. */
package com.bytedance.sdk.djx;

public class DJXUpdate {
    public static Boolean personalRecommend;

    public static void setPersonalRecommend(boolean enabled) {
        personalRecommend = enabled;
    }
}
