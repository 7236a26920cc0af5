// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.ad.unified.inter;

import android.content.Context;

/** Base of a network's ad item as the mediation SDK hands it to the app. */
public abstract class AMPSBaseTransformEntry implements AMPSUnifiedNativeItem, AMPSAppDetail {
    protected Context mContext;
    protected int ecpm;
    protected AMPSUnifiedAdEventListener mAdEventListener;

    protected AMPSBaseTransformEntry(Context context, int ecpm, Object adData, Object extra) {
        mContext = context;
        this.ecpm = ecpm;
    }

    public int getEcpm() {
        return ecpm;
    }

    public void setAdEventListener(AMPSUnifiedAdEventListener listener) {
        mAdEventListener = listener;
    }
}
