/*
 * Checks that ForwardingCallback passes each callback method on to the target object given to its
 * constructor, with the int kind choosing between behaviors where one method has more than one
 * use. Each test builds a real or stub target from media, video, network, view or webkit code,
 * calls the matching method on the wrapper and asserts that the target got the same objects back
 * or changed its state. Kind 15 (canvas drawing) and kind 18 (preload result) select alternatives;
 * most other calls use kind 0.
 */
package app.listener

import android.content.ClipDescription
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewStartUpResult
import com.bytedance.sdk.djx.net.k3.Call
import com.bytedance.sdk.djx.net.k3.Request
import com.bytedance.sdk.djx.net.k3.sse.EventSourceListener
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.ss.texturerender.VideoSurface
import com.ss.ttvideoengine.TTVideoEngineImpl
import com.ss.ttvideoengine.strategy.StrategyManager
import com.ss.ttvideoengine.strategy.preload.StrategyPreload
import okhttp3.EventListener
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.calretra.amps.tool.material.MaterialManager

@RunWith(RobolectricTestRunner::class)
class ForwardingCallbackForwardsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun trackModificationFactoryAndAdaptiveSelectionReachTheirTargets() {
        // The extractor's modifyTrack returns a different Track, so apply must return that track
        // and not its own argument.
        val replaced = Track()
        val extractor = object : FragmentedMp4Extractor() {
            override fun modifyTrack(track: Track?) = replaced
        }
        assertSame(replaced, ForwardingCallback(extractor, 0).apply(Track()))
        // Built from selector parameters, create is expected to return one entry per track in the
        // two-track group.
        val infos = ForwardingCallback(DefaultTrackSelector.Parameters(), 0).create(1, TrackGroup(2), intArrayOf(4, 4))
        assertEquals(2, infos.size)
        val group = TrackGroup(3)
        // The wrapped factory must build a RandomTrackSelection over the same group, keeping the
        // selected indices 0 and 2 in order.
        val selection = ForwardingCallback(RandomTrackSelection.Factory(1), 0)
            .createAdaptiveTrackSelection(ExoTrackSelection.Definition(group, 0, 2)) as RandomTrackSelection
        assertSame(group, selection.group)
        assertArrayEquals(intArrayOf(0, 2), selection.tracks)
    }

    @Test
    fun playerEventsReachTheListener() {
        val got = ArrayList<Any?>()
        val listener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) { got.add(tracks) }
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) { got.add(mediaMetadata) }
            override fun onEvents(player: Player, events: Player.Events) { got.add(player); got.add(events.flags) }
        }
        val tracks = Tracks()
        val metadata = MediaMetadata()
        val player = object : SimpleBasePlayer() {}
        val flags = FlagSet(1, 2)
        // The Tracks target reaches onTracksChanged even with kind 3; the one-argument invoke
        // calls the single change method, and the two-argument form calls onEvents with the player
        // and the flags.
        ForwardingCallback(tracks, 3).invoke(listener)
        ForwardingCallback(metadata, 0).invoke(listener)
        ForwardingCallback(player, 0).invoke(listener, flags)
        assertEquals(listOf(tracks, metadata, player, flags), got)
    }

    @Test
    fun flacTimeBecomesSampleNumber() {
        // For 44100 Hz FLAC, 1 000 000 µs is one second, which is 44100 samples, so the target
        // time is the sample number.
        assertEquals(44100L, ForwardingCallback(FlacStreamMetadata(44100, 441000), 0).timeUsToTargetTime(1_000_000))
    }

    @Test
    fun surfaceEventSourceAndFrameReachTheirTargets() {
        val engine = TTVideoEngineImpl()
        val surface = VideoSurface()
        // onSetSurface is expected to return 0 and store the same surface on the engine.
        assertEquals(0, ForwardingCallback(engine, 0).onSetSurface(surface, null))
        assertSame(surface, engine.videoSurface)
        val calls = ArrayList<Request>()
        val request = Request("http://localhost/events")
        // The stub factory records each request and returns null; newEventSource must call it
        // exactly once and report the original request.
        val source = ForwardingCallback(Call.Factory { calls.add(it); null }, 0)
            .newEventSource(request, object : EventSourceListener() {})
        assertEquals(listOf(request), calls)
        assertSame(request, source.request())
        val material = MaterialManager()
        val frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // The decoded frame must reach the material manager as the same Bitmap instance, not a
        // copy.
        ForwardingCallback(material, 0).onFrameDecoded(frame)
        assertSame(frame, material.frame)
    }

    @Test
    fun richContentIsCommittedToTheView() {
        val info = InputContentInfoCompat(Uri.parse("content://app/1"), ClipDescription("img", arrayOf("image/png")))
        val receiving = View(context).apply { setOnReceiveContentListener(arrayOf("image/*")) { _, _ -> null } }
        assertTrue(ForwardingCallback(receiving, 0).onCommitContent(info, 0, null))
        assertFalse(ForwardingCallback(View(context), 0).onCommitContent(info, 0, null))
    }

    @Test
    fun preloadResultGoesToTheManagerForKind18() {
        val manager = StrategyManager()
        val preload = StrategyPreload()
        // Kind 18 sends the result to StrategyManager, which keeps the message; with kind 0 the
        // StrategyPreload target keeps the code.
        ForwardingCallback(manager, 18).onResult(0, "ok")
        ForwardingCallback(preload, 0).onResult(1, "late")
        assertEquals("ok", manager.lastMessage)
        assertEquals(1, preload.lastCode)
    }

    @Test
    fun webViewStartUpReachesTheWrappedCallback() {
        val got = ArrayList<WebViewStartUpResult>()
        val result = object : WebViewStartUpResult {}
        ForwardingCallback(WebViewCompat.WebViewStartUpCallback { got.add(it) }, 0).onSuccess(result)
        assertEquals(listOf(result), got)
    }

    @Test
    fun dragHandleTogglesOnlyAnAttachedSheet() {
        val handle = BottomSheetDragHandleView(context)
        // While the sheet state is not expanded, perform does nothing and returns false; after
        // expanding, it returns true and collapses the sheet.
        assertFalse(ForwardingCallback(handle, 0).perform(handle, null))
        handle.sheetState = BottomSheetDragHandleView.STATE_EXPANDED
        assertTrue(ForwardingCallback(handle, 0).perform(handle, null))
        assertEquals(BottomSheetDragHandleView.STATE_COLLAPSED, handle.sheetState)
    }

    /**
     * Counts onDraw calls so a test can see whether the wrapper's canvas operation drew the
     * parent's children.
     */
    private class Child(context: android.content.Context) : View(context) {
        var draws = 0
        override fun onDraw(canvas: Canvas) { draws++ }
    }

    /**
     * Adds one 10×10 child, measures and lays out the parent at exactly 10×10 so the child has
     * bounds, then runs the canvas operation and returns how often the child drew.
     */
    private fun drawnChild(layout: ViewGroup, kind: Int): Int {
        val child = Child(context)
        layout.addView(child, ViewGroup.LayoutParams(10, 10))
        layout.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 10, 10)
        ForwardingCallback(layout, kind).run(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
        return child.draws
    }

    @Test
    fun canvasOperationDrawsTheMaskableLayoutForKind15OrTheNavigationView() {
        // One draw is expected in both cases: MaskableFrameLayout through kind 15 and
        // NavigationView through kind 0.
        assertEquals(1, drawnChild(MaskableFrameLayout(context), 15))
        assertEquals(1, drawnChild(NavigationView(context), 0))
    }

    @Test
    fun everyOkHttpCallSharesOneListener() {
        val listener = object : EventListener() {}
        val factory = ForwardingCallback(listener, 0)
        // Used as OkHttp's event listener factory, create must return the same wrapped listener
        // for every call.
        val client = OkHttpClient.Builder().eventListenerFactory(factory).build()
        val request = okhttp3.Request.Builder().url("http://localhost/").build()
        assertSame(listener, factory.create(client.newCall(request)))
        assertSame(listener, factory.create(client.newCall(request)))
    }

    @Test
    fun viewVisitorMatchesTheGivenTypes() {
        // The visitor matches views that are instances of any listed class: a TextView matches, a
        // plain View does not.
        val visitor = ForwardingCallback(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(visitor.run(TextView(context)))
        assertFalse(visitor.run(View(context)))
    }
}
