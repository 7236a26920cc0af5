// Stand-in for the ad network SDK's unified native loader (obfuscated package B0); not the real SDK.
// It answers g(...) synchronously through its callback from the outcome it was given.
package B0;

import android.content.Context;

import java.util.Map;

import y0.h;
import y0.i_2;

public class g_2 extends f {
    /** The newest loader. */
    public static g_2 last;
    /** Outcome of the next g(): a network error code when non-zero, else no data when set, else data. */
    public static int nextError;
    public static boolean nextNoData;

    public final Context context;
    public final String spaceId;
    public final long timeout;
    public final int count;
    private h callback;
    public String extra;
    public int gCalls;
    public int nCalls;
    public Map<String, String> lossInfo;

    public g_2(Context context, String spaceId, h callback, long timeout, int count) {
        this.context = context;
        this.spaceId = spaceId;
        this.callback = callback;
        this.timeout = timeout;
        this.count = count;
        last = this;
    }

    @Override
    public String a() {
        return extra;
    }

    @Override
    public void g(Object param) {
        gCalls++;
        if (callback == null) {
            return;
        }
        if (nextError != 0) {
            callback.onAdFailed(nextError);
        } else {
            callback.onAdLoaded(nextNoData ? null : new i_2());
        }
    }

    @Override
    public void k(Map<String, String> lossInfo) {
        this.lossInfo = lossInfo;
    }

    @Override
    public void n() {
        nCalls++;
        callback = null;
    }

    /** The network reports the ad shown. */
    public void fireShown() {
        if (callback != null) {
            callback.onAdShown();
        }
    }

    /** The network reports a click on the ad. */
    public void fireClick() {
        if (callback != null) {
            callback.onAdClick();
        }
    }
}
