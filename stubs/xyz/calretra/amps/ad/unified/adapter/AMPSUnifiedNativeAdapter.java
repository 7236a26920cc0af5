// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.ad.unified.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.model.AMPSAdapterModel;

/** Base of a network's unified native adapter: keeps the request fields and relays to the listeners. */
public abstract class AMPSUnifiedNativeAdapter<T> {
    protected Context mContext;
    protected String mSpaceId;
    protected int mAdEcpm;
    protected Map<String, String> mInitAdapterConfig;
    protected boolean isBidding;
    protected List<AMPSUnifiedNativeItem> mUnifiedNativeItemsList = new ArrayList<>();
    private AMPSUnifiedNativeAdAdapterListener mAdapterListener;
    private AMPSAdBiddingListener mBiddingListener;

    public abstract String getAdapterVersion();

    public abstract boolean isValid();

    public abstract AMPSUnifiedNativeItem convertEntryFromAdapterResponse(T data);

    public void loadNetworkAd(Context context, AMPSAdapterModel model, AMPSUnifiedNativeAdAdapterListener listener) {
        take(context, model);
        mAdapterListener = listener;
    }

    public void startBid(Context context, AMPSAdapterModel model, AMPSAdBiddingListener listener) {
        take(context, model);
        mBiddingListener = listener;
        isBidding = true;
    }

    private void take(Context context, AMPSAdapterModel model) {
        mContext = context;
        mSpaceId = model.spaceId;
        mAdEcpm = model.ecpm;
        mInitAdapterConfig = model.initConfig;
    }

    public String getMediaCustomExtraJsonInfo() {
        return null;
    }

    public void sendWinNotice(AMPSBidResult result) {
    }

    public void sendLossNotice(AMPSBidResult result) {
    }

    public void destroy() {
        mAdapterListener = null;
        mBiddingListener = null;
    }

    protected void convertAdapterResponse(List<T> data) {
        List<AMPSUnifiedNativeItem> items = new ArrayList<>();
        for (T t : data) {
            items.add(convertEntryFromAdapterResponse(t));
        }
        mUnifiedNativeItemsList = items;
    }

    protected void onAdLoad() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdLoaded(mUnifiedNativeItemsList);
        }
    }

    protected void onAdFailed(String code, String message) {
        if (isBidding) {
            if (mBiddingListener != null) {
                mBiddingListener.onBidFail(code, message);
            }
        } else if (mAdapterListener != null) {
            mAdapterListener.onAdFailed(code, message);
        }
    }

    protected void onC2SBiddingSuccess(int price) {
        if (mBiddingListener != null) {
            mBiddingListener.onBidSuccess(price);
        }
    }

    protected void onAdShow(AMPSUnifiedNativeItem item) {
        if (mAdapterListener != null) {
            mAdapterListener.onAdShow(item);
        }
    }

    protected void onAdClicked(AMPSUnifiedNativeItem item) {
        if (mAdapterListener != null) {
            mAdapterListener.onAdClicked(item);
        }
    }
}
