/*
 * Robolectric tests of BZUnifiedNativeAdapter driven through the B0.g_2 loader, whose static
 * fields point to the newest loader and choose the outcome of its next g() call. The adapter gets
 * loads, bids, win and loss notices and destroy, while Rec stands in for every listener and
 * records events in order. Tests then check the loader's call counters, loss map and callbacks,
 * triggered with fireShown and fireClick. reset clears the static fields so one test's scripted
 * outcome or loader cannot leak into the next.
 */
package xyz.calretra.amps.adapter.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdAdapterListener;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedAdEventListener;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.adapter.bz.BZUnifiedNativeAdapter.BeiziTransformEntry;
import xyz.calretra.amps.adapter.bz.util.BZBase64Util;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.common.AMPSErrorCode.ChannelErrorEnum;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.model.AMPSAdapterModel;

@RunWith(RobolectricTestRunner.class)
public class BZUnifiedNativeAdapterTest {
    /**
     * Space S1 with ecpm 120 and an appId; most tests load this model, so 120 is the price
     * expected unless a notice changes it.
     */
    private static final AMPSAdapterModel MODEL =
            new AMPSAdapterModel("S1", 120, Collections.singletonMap("appId", "A1"));

    /** Records what the adapter reports, as the mediation SDK's listeners would. */
    static class Rec implements AMPSUnifiedNativeAdAdapterListener, AMPSAdBiddingListener, AMPSUnifiedAdEventListener {
        final List<String> events = new ArrayList<>();
        List<AMPSUnifiedNativeItem> items;
        /**
         * Both onAdShow and onAdClicked add to shown, so a show followed by a click records the
         * same item twice.
         */
        final List<AMPSUnifiedNativeItem> shown = new ArrayList<>();

        public void onAdLoaded(List<AMPSUnifiedNativeItem> items) { this.items = items; events.add("loaded"); }
        public void onAdFailed(String code, String message) { events.add("failed " + code + " " + message); }
        public void onAdShow(AMPSUnifiedNativeItem item) { shown.add(item); events.add("show"); }
        public void onAdClicked(AMPSUnifiedNativeItem item) { shown.add(item); events.add("click"); }
        public void onBidSuccess(int price) { events.add("bid " + price); }
        public void onBidFail(String code, String message) { events.add("bid failed"); }
        public void onADExposed() { events.add("exposed"); }
        public void onADClicked() { events.add("clicked"); }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final BZUnifiedNativeAdapter adapter = new BZUnifiedNativeAdapter();
    private final Rec rec = new Rec();

    @After
    public void reset() {
        B0.g_2.last = null;
        B0.g_2.nextError = 0;
        B0.g_2.nextNoData = false;
    }

    /**
     * The loader answers g() within the same call, so the loaded entry is already in rec.items
     * when loadNetworkAd returns.
     */
    private BeiziTransformEntry load() {
        adapter.loadNetworkAd(ctx, MODEL, rec);
        return (BeiziTransformEntry) rec.items.get(0);
    }

    @Test
    public void loadHandsOneEntryWithTheModelEcpm() {
        BeiziTransformEntry entry = load();
        assertEquals(Collections.singletonList("loaded"), rec.events);
        assertEquals(1, rec.items.size());
        assertEquals(120, entry.getEcpm());
        assertTrue(entry.isValid());
        assertTrue(adapter.isValid());
        assertEquals("S1", B0.g_2.last.spaceId);
        // One plain load makes exactly one g() call on its loader.
        assertEquals(1, B0.g_2.last.gCalls);
        // A second plain load sends a new request.
        B0.g_2 first = B0.g_2.last;
        adapter.loadNetworkAd(ctx, new AMPSAdapterModel("S2", 1, Collections.<String, String>emptyMap()), rec);
        assertFalse(first == B0.g_2.last);
    }

    @Test
    public void noDataAndNetworkErrorsAreReportedAsFailures() {
        // No data is reported as the AD_IS_NULL channel failure. A non-zero error, 3 here, is
        // reported with that code and the text "beizi unified failed".
        B0.g_2.nextNoData = true;
        adapter.loadNetworkAd(ctx, MODEL, rec);
        B0.g_2.nextNoData = false;
        B0.g_2.nextError = 3;
        adapter.loadNetworkAd(ctx, MODEL, rec);
        ChannelErrorEnum e = ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL;
        assertEquals(List.of("failed " + e.getErrorCode() + " " + e.getErrorMsg(), "failed 3 beizi unified failed"),
                rec.events);
    }

    @Test
    public void bidThenLoadReportsTheItemWithoutASecondRequest() {
        // A bid loads the ad and reports the model ecpm, "bid 120". The following load reuses that
        // loader, still with one g() call, and only then reports loaded.
        adapter.startBid(ctx, MODEL, rec);
        B0.g_2 loader = B0.g_2.last;
        assertEquals(Collections.singletonList("bid 120"), rec.events);
        adapter.loadNetworkAd(ctx, MODEL, rec);
        assertSame(loader, B0.g_2.last);
        assertEquals(1, loader.gCalls);
        assertEquals(List.of("bid 120", "loaded"), rec.events);
        assertTrue(rec.items.get(0) instanceof BeiziTransformEntry);
    }

    @Test
    public void winSetsTheEcpmAndLossReachesTheLoader() {
        BeiziTransformEntry entry = load();
        // A null win notice leaves the ecpm at 120; a win at 150 sets it to 150.
        adapter.sendWinNotice(null);
        assertEquals(120, entry.getEcpm());
        adapter.sendWinNotice(new AMPSBidResult(150, null));
        assertEquals(150, entry.getEcpm());
        // A null loss notice passes nothing to the loader; a loss at 200 passes the map
        // BZInitMediation builds, whose winPrice is the string 200.
        adapter.sendLossNotice(null);
        assertNull(B0.g_2.last.lossInfo);
        AMPSBidResult loss = new AMPSBidResult(200, "1");
        adapter.sendLossNotice(loss);
        assertEquals(BZInitMediation.getInstance().getLossInfo(loss), B0.g_2.last.lossInfo);
        assertEquals("200", B0.g_2.last.lossInfo.get("winPrice"));
    }

    @Test
    public void noticesDoNothingWithoutARequestOrAfterDestroy() {
        // A win notice before any load must not throw.
        adapter.sendWinNotice(new AMPSBidResult(150, "1"));
        BeiziTransformEntry entry = load();
        B0.g_2 loader = B0.g_2.last;
        // After destroy neither notice has any effect: ecpm stays 120 and the loader's lossInfo
        // stays null.
        adapter.destroy();
        adapter.sendWinNotice(new AMPSBidResult(150, "1"));
        adapter.sendLossNotice(new AMPSBidResult(150, "1"));
        assertEquals(120, entry.getEcpm());
        assertNull(loader.lossInfo);
    }

    @Test
    public void showAndClickReachTheBaseAndTheEntryListener() {
        BeiziTransformEntry entry = load();
        // With the entry's own listener set, each network event is reported twice, in order: first
        // to the adapter listener with the entry (show, click), then to the entry's listener
        // (exposed, clicked).
        entry.setAdEventListener(rec);
        B0.g_2.last.fireShown();
        B0.g_2.last.fireClick();
        assertEquals(List.of("loaded", "show", "exposed", "click", "clicked"), rec.events);
        assertEquals(List.of(entry, entry), rec.shown);
    }

    @Test
    public void showBeforeAnyItemReportsNull() {
        // A failed load yields no item, but the loader keeps its callback, so a show still reaches
        // the adapter and is reported with null.
        B0.g_2.nextError = 3;
        adapter.loadNetworkAd(ctx, MODEL, rec);
        B0.g_2.last.fireShown();
        assertEquals(Collections.singletonList(null), rec.shown);
    }

    @Test
    public void destroyTearsDownAndExtraInfoComesFromTheLoader() {
        load();
        B0.g_2 loader = B0.g_2.last;
        // The loader's extra JSON is passed through as it is, while an empty string comes back as
        // null.
        loader.extra = "{\"k\":1}";
        assertEquals("{\"k\":1}", adapter.getMediaCustomExtraJsonInfo());
        loader.extra = "";
        assertNull(adapter.getMediaCustomExtraJsonInfo());
        // destroy calls n() on the loader once and leaves the adapter invalid.
        adapter.destroy();
        assertEquals(1, loader.nCalls);
        assertFalse(adapter.isValid());
    }

    @Test
    public void entryGivesTheLogoAndIsItsOwnAppDetail() {
        BeiziTransformEntry entry = load();
        ImageView logo = (ImageView) entry.getAdSourceLogo();
        // The embedded PNG is 42 by 42; Robolectric gives other data a default size.
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        assertEquals(List.of(42, 42), List.of(bitmap.getWidth(), bitmap.getHeight()));
        // The entry returns itself as its app detail and gives an empty app name.
        assertSame(entry, entry.getAppDetail());
        assertEquals("", entry.getAppName());
        // Without a context there is no logo; undecodable data makes the util answer null (the label path).
        adapter.loadNetworkAd(null, MODEL, rec);
        assertNull(rec.items.get(0).getAdSourceLogo());
        assertNull(BZBase64Util.base64ToBitmap("not*base64"));
    }
}
