// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.ad.unified.adapter;

import java.util.List;

import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;

/** What a unified native adapter reports to the mediation SDK. */
public interface AMPSUnifiedNativeAdAdapterListener {
    void onAdLoaded(List<AMPSUnifiedNativeItem> items);

    void onAdFailed(String code, String message);

    void onAdShow(AMPSUnifiedNativeItem item);

    void onAdClicked(AMPSUnifiedNativeItem item);
}
