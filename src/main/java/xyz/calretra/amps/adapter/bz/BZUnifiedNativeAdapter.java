/*
 * Bridges a native ad loader into the AMPS unified native adapter flow. Both loadNetworkAd and
 * startBid initialize the mediation through BZInitMediation and then build a loader whose callback
 * wraps the loaded data in a BeiziTransformEntry. A successful load ends either as a bid at the
 * entry's ecpm or as a plain load, and later shown and click callbacks go first to the adapter
 * base and then to the entry's event listener. mUnifiedAd and response are the shared state:
 * mUnifiedAd decides validity and carries the loader used by loss notices and destroy, while
 * response is the entry whose ecpm a win notice overwrites.
 */
package xyz.calretra.amps.adapter.bz;

import B0.f;

import W0.a_2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdAdapterListener;
import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSAppDetail;
import xyz.calretra.amps.ad.unified.inter.AMPSBaseTransformEntry;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedAdEventListener;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedPattern;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedVideoListener;
import xyz.calretra.amps.ad.unified.view.AMPSUnifiedMediaViewStub;
import xyz.calretra.amps.ad.unified.view.AMPSUnifiedRootContainer;
import xyz.calretra.amps.adapter.bz.util.BZBase64Util;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.tool.AMPSLogUtil;

import y0.g_2;
import y0.h;
import y0.i_2;

public class BZUnifiedNativeAdapter extends AMPSUnifiedNativeAdapter<i_2> {

    /**
     * Holder created on each request; its field a holds the loader that loss notices, custom extra
     * info and destroy call into.
     */
    private g_2 mUnifiedAd;
    /**
     * Entry built from the latest loaded data; it stays null until onAdLoaded succeeds, which is
     * why the callbacks and sendWinNotice check it before use.
     */
    private BeiziTransformEntry response;

    @Override
    public String getAdapterVersion() {
        return "5.1.5316.0";
    }

    /**
     * 返回该adapter是否有效
     * @return 是否已创建广告对象
     */
    @Override
    public boolean isValid() {
        // Becomes true as soon as loadUnifiedNativeAd assigns the holder, before any load result
        // arrives, and false again after destroy clears it.
        return mUnifiedAd != null;
    }

    @Override
    public void destroy() {
        // Clearing mUnifiedAd after calling n() on the loader makes isValid false, and it stops a
        // later bidding-mode loadNetworkAd from reporting the old ad as loaded.
        super.destroy();
        if (mUnifiedAd != null){
            if (mUnifiedAd.a != null) {
                mUnifiedAd.a.n();
            }
            mUnifiedAd = null;
        }
    }

    @Override
    public String getMediaCustomExtraJsonInfo() {
        // Prefers the string from the loader's a(); it falls back to the base value when there is
        // no holder or loader, or when that string is null or empty.
        if (mUnifiedAd == null) {
            return super.getMediaCustomExtraJsonInfo();
        }
        String customExtra = mUnifiedAd.a == null ? null : mUnifiedAd.a.a();
        if (TextUtils.isEmpty(customExtra)) {
            customExtra = super.getMediaCustomExtraJsonInfo();
        }
        return customExtra;
    }

    @Override
    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSUnifiedNativeAdAdapterListener adapterListener) {
        super.loadNetworkAd(context, adapterModel, adapterListener);
        // In bidding mode startBid has already sent the request, so once a holder exists a later
        // loadNetworkAd reports the ad loaded instead of sending a second request.
        if (isBidding && mUnifiedAd != null) {
            onAdLoad();
            return;
        }
        initSDK();
    }

    @Override
    public void startBid(Context context, AMPSAdapterModel adapterModel, AMPSAdBiddingListener adapterListener) {
        // Bidding goes through the same initialization and request path; onAdLoaded later tells
        // the two modes apart by isBidding.
        super.startBid(context, adapterModel, adapterListener);
        initSDK();
    }

    private void initSDK() {
        // Mediation initialization with the adapter's init config runs before the loader is built;
        // the second argument is passed as null.
        BZInitMediation.getInstance().initSDK(mInitAdapterConfig, null);
        loadUnifiedNativeAd();
    }

    private void loadUnifiedNativeAd() {
        AMPSLogUtil.d("amps_log_tag", "BZSDK loadUnifiedNativeAd spaceId:" + mSpaceId);
        // A fresh holder per call, so a repeated request replaces the previous one, and the
        // callbacks of both requests share the single response field.
        g_2 unifiedAd = new g_2();
        Log.d("BeiZis", " request NativeUnifiedAd adUnitId:" + mSpaceId);
        unifiedAd.a = new B0.g_2(mContext, mSpaceId, new h() {
            @Override
            public void onAdLoaded(i_2 nativeData) {
                AMPSLogUtil.d("amps_log_tag", "BZSDK loadUnifiedNativeAd loaded");
                // The callback's own onAdFailed(int) hides the adapter's two-argument onAdFailed
                // by name, so the base method is reached through BZUnifiedNativeAdapter.super;
                // null data is reported with the channel's ad-is-null code and message.
                if (nativeData == null) {
                    AMPSErrorCode.ChannelErrorEnum channelErrorEnum = AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL;
                    BZUnifiedNativeAdapter.super.onAdFailed(channelErrorEnum.getErrorCode(), channelErrorEnum.getErrorMsg());
                } else {
                    // The single data item is wrapped in a list for convertAdapterResponse, and
                    // the converted entry is then read back from index 0 of
                    // mUnifiedNativeItemsList and cast, which relies on that list holding entries
                    // made by convertEntryFromAdapterResponse.
                    List<i_2> list = new ArrayList<>();
                    list.add(nativeData);
                    convertAdapterResponse(list);

                    response = (BeiziTransformEntry) mUnifiedNativeItemsList.get(0);

                    // In bidding mode the load ends as a bid result, and the loaded report comes
                    // later through loadNetworkAd; otherwise the ad is reported loaded at once.
                    if (isBidding) {
                        // The bid is the ad's price, the ecpm its entry was built with.
                        onC2SBiddingSuccess(response.getEcpm());
                    } else {
                        onAdLoad();
                    }
                }
            }

            @Override
            public void onAdFailed(int code) {
                // The channel's integer code is passed on as its decimal string, for example 3
                // becomes "3", together with a fixed message.
                AMPSLogUtil.d("amps_log_tag", "BZSDK loadUnifiedNativeAd failed " + code);
                BZUnifiedNativeAdapter.super.onAdFailed(code + "", "beizi unified failed");
            }

            @Override
            public void onAdShown() {
                AMPSLogUtil.d("amps_log_tag", "BZSDK loadUnifiedNativeAd shown");
                // The base adapter is told first; the entry's event listener then gets onADExposed
                // only if both the entry and a listener exist.
                onAdShow(response);
                if (response != null && response.getAdEventListener() != null) {
                    response.getAdEventListener().onADExposed();
                }
            }

            @Override
            public void onAdClick() {
                AMPSLogUtil.d("amps_log_tag", "BZSDK loadUnifiedNativeAd clicked");
                // Same order as for exposure: base click report first, then onADClicked on the
                // entry's listener when present.
                onAdClicked(response);
                if (response != null && response.getAdEventListener() != null) {
                    response.getAdEventListener().onADClicked();
                }
            }
        }, 5000L, 2);
        // Assigned before the request starts, so isValid is already true while the request is
        // pending.
        mUnifiedAd = unifiedAd;
        new HashMap<>().put("materialInfo", 101);
        // The request is started through g(null) only when the holder's loader field is set.
        f loader = mUnifiedAd.a;
        if (loader != null) {
            loader.g(null);
        }
    }

    @Override
    public void sendWinNotice(AMPSBidResult bidWinResult) {
        super.sendWinNotice(bidWinResult);

        // Exceptions are printed and swallowed, so a failing notice never reaches the bidding
        // caller.
        try {
            if (mUnifiedAd != null && bidWinResult != null) {

                if (response != null) {
                    // The winning price overwrites the entry's ecpm, so later getEcpm calls report
                    // the settled price rather than the bid; the result of getWinInfo is not used.
                    response.setEcpm(bidWinResult.getWinPrice());
                }

                BZInitMediation.getInstance().getWinInfo(bidWinResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLossNotice(AMPSBidResult bidLossResult) {
        super.sendLossNotice(bidLossResult);

        try {
            if (mUnifiedAd != null && bidLossResult != null) {
                // Loss details are built by BZInitMediation and handed to the loader's k; nothing
                // is sent when the map or the loader is null.
                Map<String, String> map = BZInitMediation.getInstance().getLossInfo(bidLossResult);
                if (map != null && mUnifiedAd.a != null) {
                    mUnifiedAd.a.k(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each converted item carries the adapter's mAdEcpm at conversion time, and in bidding mode
     * onAdLoaded bids with that value.
     */
    public AMPSUnifiedNativeItem convertEntryFromAdapterResponse(i_2 originData) {
        return new BeiziTransformEntry(originData, mContext, mAdEcpm);
    }

    /**
     * 联采单广告适配器对象
     */
    public static class BeiziTransformEntry extends AMPSBaseTransformEntry {

        /**
         * The wrapped loaded data; the entry's isValid depends on it alone.
         */
        private i_2 mSrc;

        /**
         * Private, so entries come only from convertEntryFromAdapterResponse; the base class
         * receives null for its last two arguments.
         */
        private BeiziTransformEntry(i_2 data, Context context, int ecpm) {
            super(context, ecpm, null, null);
            mSrc = data;
        }

        /**
         * Writes the inherited ecpm field that getEcpm reads; sendWinNotice calls it with the win
         * price.
         */
        public void setEcpm(int ecpm) {
            this.ecpm = ecpm;
        }

        /**
         * 返回适应模板的通知
         * @return AMPSUnifiedPattern enum
         */
        @Override
        public AMPSUnifiedPattern getAdPattern(){
            if (mSrc != null) {
                throw new NullPointerException();
            }
            return AMPSUnifiedPattern.AD_PATTERN_UNKNOWN;
        }

        /**
         * 将广告绑定到mediaView
         */
        @Override
        public void bindAdToMediaView(Activity activity, AMPSUnifiedMediaViewStub parentView,  AMPSUnifiedVideoListener mediaViewListener) {
            ((a_2)mSrc).getClass();
            throw new NullPointerException();
        }

        /**
         * 将广告绑定到根容器
         */
        @Override
        public void bindAdToRootContainer(Activity activity, AMPSUnifiedRootContainer rootContainer, List<View> clickViewList, List<View> creativeViewList) {
            ((a_2)mSrc).getClass();
            throw new NullPointerException();
        }

        /**
         * 获取应用详情
         *
         * @return AMPSAppDetail
         */
        @Override
        public AMPSAppDetail getAppDetail() {
            // The entry itself serves as its app detail, so the app getters below are answered by
            // this same object.
            return this;
        }

        /**
         * 返回描述信息
         * @return desc
         */
        @Override
        public String getDesc() {
            if (mSrc != null) {
                throw new NullPointerException();
            }

            return null;
        }

        /**
         * 返回标题
         * @return title
         */
        @Override
        public String getTitle() {
            if (mSrc != null) {
                throw new NullPointerException();
            }

            return null;
        }

        /**
         * 返回actionButton text信息
         * @return actionButton text
         */
        @Override
        public String getActionButtonText() {
            if (mSrc != null) {
                throw new NullPointerException();
            }

            return null;
        }

        /**
         * 获取appName
         * @return appName
         */
        @Override
        public String getAppName() {
            if (mSrc == null) return null;
            ((a_2)mSrc).a();
            return "";
        }

        /**
         * 获取appDeveloper
         * @return appDeveloper
         */
        @Override
        public String getAppDeveloper() {
            if (mSrc == null) return null;
            ((a_2)mSrc).a();
            return null;
        }

        /**
         * 获取appVersion
         * @return appVersion
         */
        @Override
        public String getAppVersion() {
            if (mSrc == null) return null;
            ((a_2)mSrc).a();
            return null;
        }

        /**
         * 获取appDescription
         * @return appDescription
         */
        @Override
        public String getAppDescription() {
            if (mSrc == null) return null;
            ((a_2)mSrc).a();
            return null;
        }

        /**
         * 获取appPermissionInfo
         * @return appPermissionInfo
         */
        @Override
        public String getAppPermissionInfo() {
            if (mSrc != null) {
                throw new NullPointerException();
            }
            return null;
        }

        /**
         * 获取appPrivacyPolicy
         * @return appPrivacyPolicy
         */
        @Override
        public String getAppPrivacyPolicy() {
            if (mSrc == null) return null;
            ((a_2)mSrc).a();
            return null;
        }

        /**
         * 返回图片信息的多图URL
         * @return List<String>
         */
        @Override
        public List<String> getImagesUrl() {
            if (mSrc != null) {
                throw new NullPointerException();
            }
            return null;
        }

        /**
         * 返回图片信息的主图信息
         * @return 主图图片地址
         */
        @Override
        public String getMainImageUrl() {
            if (mSrc != null) {
                throw new NullPointerException();
            }
            return null;
        }

        /**
         * 返回图片信息的图标url
         * @return icon Url
         */
        @Override
        public String getIconUrl() {
            if (mSrc != null) {
                throw new NullPointerException();
            }
            return null;
        }

        @Override
        public View getAdSourceLogo() {
            // A logo is built only when both data and context are present; otherwise null is
            // returned.
            if (mSrc != null && mContext!=null) {
                // The embedded image is decoded to a bitmap by BZBase64Util; when decoding yields
                // null, a short centered text label is returned instead: white 12sp text on
                // translucent black, with 5px horizontal and 4px vertical padding.
                Bitmap bitmap = BZBase64Util.base64ToBitmap("iVBORw0KGgoAAAANSUhEUgAAACoAAAAqCAYAAAGyxPnNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACCVJREFUeNpiYEACX79+0YSxGUHEq1cv/yMrEBMTZ2QBMS5evMiADsASly9fAXP+A/UxAs24f//+OqYbN24wKSurMIiIiDIwMzMxgNhv3rwVhWs9ffr0gc2bt8DtAgggOHr58gVckBHdNWBLv3z5ynD37h24ADc3NwPLkydPwC4BSfLwcDMICwszML1//wFsM0gARAsICCLM2bhxE9xsgABiRLYAm6VcXNysPDw8f8CKQU5kZIToef36NcOzZ8/gCpmZmRl0dHQQrn3x4uWf379/g4Pq1q2bDHfu3IVLsrGxM/Dx8SMUv3z58t/37z8Yfvz4wQDUCHQ4D4ozgKHGICUljermCxcu1D98+KgB3c1AX/9wdnbmBLEBAggDffz4/vDbt29+oovDTf306dPkHz++5yBLAj33W1hYhA2s8PPnz27fv3/byYAHsLKyPUWJRPRUpKury8DExMQAM9HqxInjR/GZaGpqcpfxzJkzYBN//frFsGfPHhQFNjY2wDDlg4QnyOgDBw5Ag4MHrOHPn7/A6OQEBRtY3M7OjoHp8eMn4BSCiBk2sCIYAMk9ffqMgQUU7/+BSR2mGJYQlZSUGWBpAiUckZMZMvD392PESHrIGtTUVBU0NTUfwsQBAogRX7B8/Phx88+fP3wwopOR6T8nJ6cI0PPvsOlDMfTz5095379/n8hAImBhYf4sJCTCBzcU6Jr1QNcE4NIACsk3b14juZKRQVtbG5x5cFoCVPMLWeDDhw8MDx8+xKkBFEtXrlxBiVJgeKJ6/+nTp2zPnz8HZ4O/f/+AUj2aS58yPHr0GCkHMDGYmJjA0ywkkbMCExcvmC0gIHCO8fLlyz9+/vzJjuzSS5cugdm/f/9hAAYNZkQAvQcqyECAl5eXwdDQEFUeVKLevn3nL9BgsLcZGRnIAiCXiouLM8jIyOxi3LVr1y9gecOKrujr16/A8uc5vnzNICcnx4A3SV25cjXy7t27yxjIBIKCgm/t7GxF8Cb+c+fOLQZm3hhc8uzs7P9UVJT5VFRUvqLLAQQgvep1EgajaCuoNWpITAjQSrAhcdGQ2NnEQRejL+DiAzg5+wLOTu66GHeZiAn+LCbIoMCAiaiRRIWiQnSggOd+TbHYForcwFBCT27vd89Pe35AiFkSSRJ8COaFm3scO63ValNgV6nVavLWLoW4z+dbcw368fHu0TTtu9FoDPfqSBDG9qGIW11BVbX8CcDJfkcE8G2A73WAqqr6qGn1MDdgwXXXoVwntjnAKIyAy2QyjO9GUeyQJLFL18KxLWiz2eSy2SwDdapQSEQs8tsKjgU0l8sx13FbkUiERMQ83wNeF5HKHTqLEjX/W9FolALdEmZ6xufz+VsI9Zy+m1UoU71jDKnUNbxSa/8WDochGlIHIBmtx+Nljy6KoqftzOYiTaXgQsrVrTNZlplImwvXmvfvn9PpNKhZZcJLszWfvIlRiJIv7BuLxTpmSg/IQ5nilUpllU67VCrZnCbHga5sFCMjw5bOjCI3oGihKArvLZfVcdgJHtX+xEm0zbHC3rcogr6B4roV8X8TRLH4zDpzW5I0TQtvzst1y0yNVEnWAuo6ggUCQUsqNZZ/KBgMXDktNQUkWhVzEU31fD5ha4grK8ujbZVKJs9fQQL/AMu/OT8/d2irp4nE6RfehcbcgsnyzC7Waqen8sO2hfv7Qg176phtwKwjRVnY6MtO9FevG6lQeHjCjvK/ByleIiQvdrvvR4BirB+0iTgK3yWXpHf1mhDvYgQDsdiQoR3FRcTFRTqKqNhBECqKOrmJ0MVNCp0T6WAQQZdW0VURHNoswSIYCRpaS6/JFkN6ZxK/99OES7nk/sSmDwodQn5f3vve9773+GFEGZ2XaLV+P9N145xV53WKh4b5iIJfR3F/eH3LFVAM2DEAywDYFWTE7+VB+LoWgL+AtNwURan+34BCBBd0fe8BgIncAYTP52+EQsEnsjzx0BVQlPMqGn4J8q9whxDIdBV/9+FLcz1AyeKAXp/glk/zHt0uzTTSUuhGd5YJgsCmgarGmLB7CeI9JPUDlvfzPKaH3mo1XX0TTRVN07jdXQ3/t51xDEmIxWIArg7clKyCNnceVlZ3YhgxxZj7N0//YYIyHo/H2U3GHqhP59HJvmbTeN9o7J01l56G/vb2T45OJKMIURwD8OPde0KnhbBUvIVdv9hFVi6XL8OYLWFhOEaj2Y3joyzTrQemmavX6/+Mr8hFo1GWNcqe0yCTgnWflrwKdPcedrTnDHKpVFrFA7P9QRjMU5hLTiTf2dE4Oq2ZzaFNNzOTSBumuXL0IwiYIPRnH+jxms/n8+1+U6WXo1W6NDKXZBg6ayiPgs+2WSrx5ORJRxylH8bj8acAccNCTwHsO5OcQRaPMoqBYFPOEMvoIPUjKUsmk/s42vFXSoY3OZG5YvFbplj8GuQOOSgBqVRKn5o6dTudTmdZVlH63Obm1rX9H6ZmouaAPxsJuPHxI6z5rBw/GirHr6ysOuIodTMBt7r3eAmiA/FTkiRnuosV+CUyesl+z5Z6vpQ4TA1GFzFnAh9gGSMf73ZUJxInXplPRhcw97OVSjXhnlNtBhzDoytXgYDAyknN4cVDKMrRrXA4Mo+94c1Am1coFO6g1I8hRxOj4ChsXk1VlUczM9OLno3z2tq6HxlahBG5ZXUF9DgyDZiULNzRXXS2LX88+TpIWbRW+7UM9zQLt88746jQxn76TpblOUhP9UBXkX6xsfElBRnLYBs4A54G/8qNpINj65FIeB7APg/7xh+EMLWAv37IkQAAAABJRU5ErkJggg==");
                if (bitmap == null) {
                    TextView textView = new TextView(mContext);
                    textView.setText("倍孜");
                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                    textView.setPadding(5, 4, 5, 4);
                    textView.setBackgroundColor(Color.parseColor("#33000000"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    textView.setGravity(Gravity.CENTER);
                    return textView;
                } else {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageBitmap(bitmap);
                    return imageView;
                }
            }
            return null;
        }

        @Override
        public boolean isValid(){
            // Independent of the adapter's isValid: an entry stays valid for as long as it holds
            // data, even after the adapter is destroyed.
            return mSrc != null;
        }

        /**
         * Lets the enclosing adapter's callbacks reach the inherited mAdEventListener; those
         * callers check it for null before each call.
         */
        private AMPSUnifiedAdEventListener getAdEventListener() {
            return mAdEventListener;
        }
    }
}
