/*
 * Runs CalretraPlugin end to end as a JUnit test under Robolectric, and main can launch it with an
 * input path. run attaches the plugin, creates each view, runs MediationHost and replays the input
 * file through call. It then sets the Dart-side handler, drives two drama unlocks and detaches in
 * lifecycle order. dartFails is shared by run's loop and that handler, and call and unlock idle
 * the main looper so that replies posted there arrive.
 */
package example

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import bridge.csjdrama.DramaBridge
import bridge.csjdrama.DramaOptions
import com.bytedance.sdk.djx.DJXDramaHomeFragment
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties
import plugin.CalretraPlugin

/**
 * Plays the Flutter engine for the plugin, and no more: attaches it to an engine and a Robolectric
 * activity, creates each registered platform view, delivers the Dart side's calls on "calretra_sdk"
 * (one per line of the input file: a method name, then optional JSON arguments) and prints each
 * reply, then detaches. It plays the Dart app's side of "calretra_sdk" too, answering
 * showDramaRewardAd, and the drama SDK's part for two custom-ad unlocks on the drama home.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        // The device played is an AOSP emulator image (a test-keys build with the qemu properties),
        // so collectSignals' isRoot and isSimulator come from this input, not from the host.
        ShadowBuild.setTags("test-keys")
        ShadowSystemProperties.override("ro.kernel.qemu", "1")
        ShadowSystemProperties.override("init.svc.qemud", "running")
        val app = RuntimeEnvironment.getApplication()
        val messenger = BinaryMessenger()
        val views = PlatformViewRegistry()
        // The plugin registers its channel handler and view factories through this binding, so
        // messenger and views are what the later steps inspect.
        val engine = FlutterPlugin.FlutterPluginBinding(app, messenger, views)
        val plugin = CalretraPlugin()
        plugin.onAttachedToEngine(engine)
        println("engine attached: handler on calretra_sdk = ${messenger.getMessageHandler("calretra_sdk")?.javaClass?.name}")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val activityBinding = ActivityPluginBinding { activity }
        plugin.onAttachedToActivity(activityBinding)
        println("activity attached: ${activity.javaClass.name}")

        for (name in listOf("banner", "draw", "native", "splash", "unified")) {
            val id = "xyz.calretra.amps/${name}_view_id"
            // Each factory is looked up as xyz.calretra.amps/<name>_view_id, so banner gives
            // xyz.calretra.amps/banner_view_id, and is created with view id 1 and no creation
            // arguments.
            val view = views.getFactory(id).create(activity, 1, null)
            println("view $id -> type ${(view as platformview.AdViewFactory.AdPlatformView).type}, ${view.view.javaClass.simpleName}")
            view.dispose()
        }
        MediationHost.run(activity)

        // The path comes from the example.input property, which main sets from its first argument,
        // else example/calls.txt relative to the working directory.
        val input = File(System.getProperty("example.input", "example/calls.txt"))
        input.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val method = line.substringBefore(' ')
            // A line such as init {"appId":"1"} gives method init and JSON {"appId":"1"}; a line
            // with no space gives the whole line as the method and no arguments.
            val json = line.substringAfter(' ', "").trim()
            val args = try {
                // toPlain turns JSON objects and arrays into Maps and Lists, so the plugin gets
                // plain values; a bare value such as 5 or true passes through as Integer or
                // Boolean.
                if (json.isEmpty()) null else toPlain(JSONTokener(json).nextValue())
            } catch (e: Exception) {
                println("$method: bad JSON arguments: ${e.message}")
                // Skips only this line; the remaining lines still run.
                return@forEach
            }
            println("$method ${args ?: ""} -> ${call(messenger, method, args)}")
        }
        var dartFails = false
        // Any method other than showDramaRewardAd gets notImplemented; dramaId is null when the
        // call has no such argument.
        messenger.setDartHandler("calretra_sdk") { call, result ->
            println("dart asked: ${call.method} ${call.arguments}")
            val dramaId = call.argument<String>("dramaId")
            when {
                call.method != "showDramaRewardAd" -> result.notImplemented()
                // dartFails is read when the answer is given, so the value the loop below sets
                // decides between this NO_FILL error and the success map.
                dartFails -> result.error("NO_FILL", "no rewarded ad for drama $dramaId", null)
                else -> result.success(mapOf("dramaId" to dramaId, "rewarded" to true))
            }
        }
        val home = DramaBridge.createFragment(activity, DramaOptions("1001", 12.7, false, true))
        println("drama home: ${home.javaClass.name}")
        // The cast throws unless the bridge returned a DJXDramaHomeFragment; its params give the
        // unlock listener and the drama id used below.
        val params = (home as DJXDramaHomeFragment).params
        // The first round answers with success and the second with NO_FILL, so both the rewarded
        // and the failed custom-ad paths run.
        for (fails in listOf(false, true)) {
            dartFails = fails
            unlock(params.detailConfig.listener, DJXDrama(params.topDramaId))
        }

        // The final activity detach comes before the engine detach, the order Flutter uses.
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(activityBinding)
        println("config change: detached and reattached")
        plugin.onDetachedFromActivity()
        plugin.onDetachedFromEngine(engine)
        println("detached: handler on calretra_sdk = ${messenger.getMessageHandler("calretra_sdk")}")
    }

    /** Plays the drama SDK's part for one unlock: the flow start, then the custom ad. */
    private fun unlock(listener: IDJXDramaUnlockListener, drama: DJXDrama) {
        listener.unlockFlowStart(drama, { println("unlock confirmed: drama ${it.dramaId}, method ${it.method}") }, emptyMap())
        listener.showCustomAd(drama, object : IDJXDramaUnlockListener.CustomAdCallback {
            override fun onShow(adId: String) = println("sdk told: show $adId")
            override fun onRewardVerify(result: DJXRewardAdResult) = println("sdk told: reward verified ${result.verified}, extra ${result.extra}")
            override fun onError() = println("sdk told: error")
        })
        // Runs what was posted to the main looper before returning, so one round's answers are
        // printed before the next round changes dartFails.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun call(messenger: BinaryMessenger, method: String, args: Any?): String {
        val done = CountDownLatch(1)
        var reply = "no reply"
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result"; done.countDown() }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode $errorMessage"; done.countDown()
            }
            override fun notImplemented() { reply = "notImplemented"; done.countDown() }
        }
        // send returns false when nothing is registered on calretra_sdk.
        if (!messenger.send("calretra_sdk", MethodCall(method, args), result)) return "no handler"
        val deadline = System.currentTimeMillis() + 60_000
        // Each round waits 20 ms of real time, then moves the main looper's clock 50 ms so posted
        // and delayed work runs; after a 60 s wall-clock deadline the initial no reply is
        // returned.
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        }
        return reply
    }

    /**
     * Works recursively: {"a":[1,null]} becomes a map from a to listOf(1, null).
     */
    private fun toPlain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toPlain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toPlain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.let { System.setProperty("example.input", it) }
            val result = JUnitCore.runClasses(ExampleHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
