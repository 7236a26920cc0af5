/*
 * Robolectric tests of CalretraPlugin's engine and activity lifecycle, using binding objects built
 * in the test. Engine attach must register the calretra_sdk channel handler and five ad view
 * factories. Activity attach must enable the SDK runtime, start the task scheduler and count
 * activity starts, and the two kinds of activity detach must undo different parts of that. Channel
 * calls are sent through the BinaryMessenger, and the single answer is captured in Reply. tearDown
 * detaches activity, then engine, after every test.
 */
package plugin

import android.app.Activity
import android.provider.Settings
import android.widget.TextView
import core.AdLifecycleTracker
import core.AdTaskScheduler
import core.AdscopeChannelHandler
import core.AdscopeRegistry
import core.SdkRuntime
import holder.ActivityHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformview.AdViewFactory

@RunWith(RobolectricTestRunner::class)
class CalretraPluginTest {
    private val messenger = BinaryMessenger()
    private val views = PlatformViewRegistry()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The messenger and view registry are built directly, and the test reads back what the plugin
     * registered through getMessageHandler and getFactory.
     */
    private val binding = FlutterPlugin.FlutterPluginBinding(app, messenger, views)
    private val plugin = CalretraPlugin()

    /** Records the one reply a call gets. */
    class Reply : MethodChannel.Result {
        val done = CountDownLatch(1)
        // Starts as "none" so a call that never answers can be told apart from a success carrying
        // null; the latch lets a test wait for a reply that comes later.
        var value: Any? = "none"
        override fun success(result: Any?) { value = result; done.countDown() }
        // An error is folded into one string, error:<code>, so assertions compare a single value.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error:$errorCode"; done.countDown() }
        override fun notImplemented() { value = "notImplemented"; done.countDown() }
    }

    @After
    fun tearDown() {
        // Both detaches run even after tests that never attached an activity or already detached
        // the engine, so they must accept that state without failing.
        plugin.onDetachedFromActivity()
        plugin.onDetachedFromEngine(binding)
    }

    @Test
    fun engineAttachOpensOneChannelAndRegistersTheFiveViews() {
        plugin.onAttachedToEngine(binding)
        val channel = AdscopeChannelHandler.instance.channel
        val registry = AdscopeRegistry.instance
        // The handler singleton itself is what the messenger holds for calretra_sdk.
        assertSame(AdscopeChannelHandler.instance, messenger.getMessageHandler("calretra_sdk"))
        assertNotNull(registry)
        // Each view kind must come back with its type number, 0 to 4, and dispose must remove
        // whatever children were added to the view's container.
        mapOf("banner" to 0, "draw" to 1, "native" to 2, "splash" to 3, "unified" to 4).forEach { (name, type) ->
            val factory = views.getFactory("xyz.calretra.amps/${name}_view_id") as AdViewFactory
            val view = factory.create(app, 7, null) as AdViewFactory.AdPlatformView
            assertEquals(type, view.type)
            (view.view as android.view.ViewGroup).addView(TextView(app))
            view.dispose()
            assertEquals(0, (view.view as android.view.ViewGroup).childCount)
        }

        // A second attach with fresh messenger and registry must keep the first channel and
        // registry, so attach does nothing while already attached.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, BinaryMessenger(), PlatformViewRegistry()))
        assertSame(channel, AdscopeChannelHandler.instance.channel)
        assertSame(registry, AdscopeRegistry.instance)

        // Detach removes the handler and clears the channel but keeps the registry. A repeated
        // detach must not throw, and attaching again builds a new channel.
        plugin.onDetachedFromEngine(binding)
        assertNull(messenger.getMessageHandler("calretra_sdk"))
        assertNull(AdscopeChannelHandler.instance.channel)
        assertSame(registry, AdscopeRegistry.instance)
        plugin.onDetachedFromEngine(binding)
        plugin.onAttachedToEngine(binding)
        assertNotSame(channel, AdscopeChannelHandler.instance.channel)
    }

    @Test
    fun activityAttachReattachAndDetach() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val activityBinding = ActivityPluginBinding { activity }
        plugin.onAttachedToEngine(binding)
        // Engine attach alone leaves the runtime disabled; only an activity attach enables it.
        assertFalse(SdkRuntime.isEnabled())
        plugin.onAttachedToActivity(activityBinding)
        assertSame(activity, ActivityHolder.activityRef?.get())
        assertTrue(SdkRuntime.isEnabled())
        val scheduler = AdTaskScheduler.getInstance().scheduler
        assertNotNull(scheduler)

        // A detach for configuration changes drops the activity reference but keeps the runtime
        // enabled and the scheduler running, and reattach reuses that same scheduler.
        plugin.onDetachedFromActivityForConfigChanges()
        assertNull(ActivityHolder.activityRef)
        assertTrue(SdkRuntime.isEnabled())
        plugin.onReattachedToActivityForConfigChanges(activityBinding)
        assertSame(scheduler, AdTaskScheduler.getInstance().scheduler)
        // One registration only: a second start counts once.
        controller.pause().stop().start()
        assertEquals(1, AdLifecycleTracker.getInstance().startedCount)

        // A full detach disables the runtime, shuts down and clears the scheduler, and stops
        // counting activity starts, so a later start leaves the count at 0.
        plugin.onDetachedFromActivity()
        assertNull(ActivityHolder.activityRef)
        assertFalse(SdkRuntime.isEnabled())
        assertTrue(scheduler!!.isShutdown)
        assertNull(AdTaskScheduler.getInstance().scheduler)
        controller.stop().start()
        assertEquals(0, AdLifecycleTracker.getInstance().startedCount)
    }

    @Test
    fun collectSignalsRepliesWithTheDetectorsMapAndUnknownMethodsAreNotImplemented() {
        // Written before the call so the reply can be checked against them: ANDROID_ID becomes
        // deviceId, adb_enabled 1 becomes isAdbEnabled true.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        Settings.Global.putInt(app.contentResolver, "adb_enabled", 1)
        plugin.onAttachedToEngine(binding)
        val unknown = Reply()
        messenger.send("calretra_sdk", MethodCall("noSuchMethod", null), unknown)
        assertEquals("notImplemented", unknown.value)

        // With no activity attached yet, collectSignals answers with the NO_CONTEXT error instead
        // of a map.
        val beforeActivity = Reply()
        messenger.send("calretra_sdk", MethodCall("collectSignals", null), beforeActivity)
        assertEquals("error:NO_CONTEXT", beforeActivity.value)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToActivity { activity }
        val reply = Reply()
        messenger.send("calretra_sdk", MethodCall("collectSignals", null), reply)
        // The reply arrives later, so the loop idles the main looper 50 ms at a time and sleeps
        // between steps, until the latch opens or a minute passes.
        val deadline = System.currentTimeMillis() + 60_000
        while (reply.done.count > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        val signals = reply.value as Map<*, *>
        // The map has 25 entries. isDeveloperMode is false because the development settings key
        // was never written, and imagesCount must be present as a key.
        assertEquals(25, signals.size)
        assertEquals("android", signals["platform"])
        assertEquals("a1b2c3", signals["deviceId"])
        assertEquals(true, signals["isAdbEnabled"])
        assertEquals(false, signals["isDeveloperMode"])
        assertTrue(signals.containsKey("imagesCount"))

        plugin.onDetachedFromEngine(binding)
        // Once the engine is detached no handler remains, so send reports false.
        assertFalse(messenger.send("calretra_sdk", MethodCall("noSuchMethod", null), Reply()))
    }
}
