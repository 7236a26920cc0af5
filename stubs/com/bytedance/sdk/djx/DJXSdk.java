/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: SDK entry. */
package com.bytedance.sdk.djx;

import android.content.Context;

public class DJXSdk {
    public static Context context;
    public static String assetName;
    public static DJXSdkConfig config;
    public static boolean started;
    private static final DJXWidgetFactory FACTORY = new DJXWidgetFactory();

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message);
    }

    public static void init(Context context, String assetName, DJXSdkConfig config) {
        DJXSdk.context = context;
        DJXSdk.assetName = assetName;
        DJXSdk.config = config;
    }

    /** Starts only after init, and reports at once. */
    public static void start(StartListener listener) {
        started = context != null;
        listener.onStartComplete(started, started ? "" : "init not called");
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static DJXWidgetFactory factory() {
        return FACTORY;
    }
}
