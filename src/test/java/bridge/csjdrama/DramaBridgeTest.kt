/*
 * Tests DramaBridge, which starts the DJXSdk entry class through reflection, builds its drama home
 * fragment from DramaOptions, and sends reward-ad unlocks to Dart over the "calretra_sdk" method
 * channel. DramaBridge and DJXSdk keep their state in static fields, so setUp resets them before
 * attaching CalretraPlugin to an engine and an activity, and tearDown detaches in reverse order.
 * Channel traffic runs through an in-process BinaryMessenger: call() plays a Dart caller and
 * captures the plugin's reply, while dart() installs the answer the plugin gets when it calls
 * Dart. The reflection helpers behind the bridge are checked directly.
 */
package bridge.csjdrama

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.djx.DJXDramaHomeFragment
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXUpdate
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.model.DJXUnlockModeType
import core.AdscopeChannelHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import plugin.CalretraPlugin

@RunWith(RobolectricTestRunner::class)
class DramaBridgeTest {
    private val messenger = BinaryMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger, PlatformViewRegistry())
    private val plugin = CalretraPlugin()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // Clears start flags, errors, settings, activity references and the class cache; without
        // this a start or cached class from one test would carry into the next.
        DramaBridge.apply { started = false; pendingStart = false; startError = null; settings = null; currentActivity = null; fallbackActivity = null; classCache.clear() }
        DJXSdk.context = null; DJXSdk.assetName = null; DJXSdk.config = null; DJXSdk.started = false
        DJXUpdate.personalRecommend = null
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        plugin.onAttachedToEngine(binding)
        // The binding hands over this activity, which ensureStarted records as currentActivity.
        plugin.onAttachedToActivity(ActivityPluginBinding { activity })
    }

    @After
    fun tearDown() {
        plugin.onDetachedFromActivity()
        plugin.onDetachedFromEngine(binding)
    }

    private fun call(method: String, args: Any?): Any? {
        // "none" marks a call that got no reply, as distinct from success(null); the reply is read
        // right after send, so delivery must be synchronous.
        var reply: Any? = "none"
        messenger.send("calretra_sdk", MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    /**
     * Tests inspect the params the returned DJXDramaHomeFragment was built with.
     */
    private fun home(options: DramaOptions) = (DramaBridge.createFragment(activity, options) as DJXDramaHomeFragment).params

    /**
     * Last call the plugin made to Dart, captured by dart().
     */
    private var asked: MethodCall? = null

    /** Plays the Dart side of "calretra_sdk", as the host app's Dart code would. */
    private fun dart(answer: (MethodChannel.Result) -> Unit) =
        messenger.setDartHandler("calretra_sdk") { call, result -> asked = call; answer(result) }

    class AdCallback : IDJXDramaUnlockListener.CustomAdCallback {
        val events = mutableListOf<String>()
        override fun onShow(adId: String) { events += "show:$adId" }
        override fun onRewardVerify(result: DJXRewardAdResult) { events += "reward:${result.verified}:${result.extra}" }
        override fun onError() { events += "error" }
    }

    @Test
    fun ensureStartedOverTheChannelStartsOnceThenRefreshes() {
        // A blank assetName is replaced by the default file name.
        val reply = call("ensureStarted", mapOf("assetName" to " ", "personalRecommend" to false, "canUsePhoneState" to true))
        assertEquals(mapOf("success" to true, "message" to null), reply)
        assertSame(activity, DramaBridge.currentActivity?.get())
        assertEquals("csj_drama_sdk_setting.json", DramaBridge.settings!!.assetName)
        assertEquals("csj_drama_sdk_setting.json", DJXSdk.assetName)
        // Only canUsePhoneState is true, as passed; debug, canUseWriteExternal and canUseLocation
        // stay false.
        DJXSdk.config.run { assertEquals(listOf(false, false, true, false, false), listOf(debug, personalRecommend, canUsePhoneState, canUseWriteExternal, canUseLocation)) }
        assertEquals(false, DJXUpdate.personalRecommend)

        // Cleared so the next call shows whether init runs again.
        DJXSdk.assetName = null
        // Once started, ensureStarted only refreshes settings: init is not repeated,
        // personalRecommend is true when absent, and the empty asset name is stored as given,
        // without the blank-to-default swap.
        assertEquals(mapOf("success" to true, "message" to null), call("ensureStarted", mapOf("assetName" to "")))
        assertNull(DJXSdk.assetName)
        assertEquals(true, DJXUpdate.personalRecommend)
        assertEquals("", DramaBridge.settings!!.assetName)
    }

    @Test
    fun aMissingAssetOrActivityIsReported() {
        val reply = call("ensureStarted", mapOf("assetName" to "absent.json")) as Map<*, *>
        assertEquals(false, reply["success"])
        // The message names the missing asset under the app's assets path.
        assertTrue((reply["message"] as String).endsWith("android/app/src/main/assets/absent.json"))
        assertFalse(DramaBridge.started)
        assertFalse(DramaBridge.starting)
        // A missing asset stops before init, leaving started and starting false.
        assertNull(DJXSdk.context)

        plugin.onDetachedFromActivity()
        // Without an attached activity the call fails with NO_ACTIVITY.
        assertEquals("error:NO_ACTIVITY", call("ensureStarted", null))
    }

    @Test
    fun createFragmentStartsFirstAndBuildsTheDramaHome() {
        // createFragment starts the SDK first, which is why personalRecommend is set afterwards.
        val params = home(DramaOptions("1001", 12.7, false, true))
        assertEquals(true, DJXUpdate.personalRecommend)
        // The offset 12.7 becomes 12 by truncation, and the numeric id also fills topDramaId as a
        // Long.
        assertEquals(listOf(false, true, 1001L, 12), listOf(params.showPageTitle, params.showBackBtn, params.topDramaId, params.topOffset))
        val config = params.detailConfig
        assertEquals(DJXDramaUnlockAdMode.MODE_SPECIFIC, config.mode)
        assertEquals(3, config.freeSet)
        assertEquals(listOf(true, "1001", 12), listOf(config.hideRewardDialog, config.dramaId, config.topOffset))
        assertTrue(config.adListener is DramaAdListener)

        val blank = home(DramaOptions("  ", null, true, false))
        // A blank id gives a null detail id and a top id of 0, and a null offset gives 0.
        assertEquals("null 0 0", "${blank.detailConfig.dramaId} ${blank.topDramaId} ${blank.topOffset}")
        val named = home(DramaOptions("abc", null, true, false))
        // A non-numeric id is kept as the detail id but topDramaId falls back to 0.
        assertEquals(listOf("abc", 0L), listOf(named.detailConfig.dramaId, named.topDramaId))
    }

    @Test
    fun aPendingStartThrowsStartingException() {
        DramaBridge.pendingStart = true
        // While a start is pending, createFragment throws StartingException; DJXSdk.context stays
        // null, so init was not called.
        assertThrows(StartingException::class.java) { DramaBridge.createFragment(activity, DramaOptions(null, null, true, true)) }
        assertNull(DJXSdk.context)
    }

    class BareConfig

    @Test
    fun detailConfigAndParamsFallBackToTheirConstructors() {
        home(DramaOptions(null, null, true, true))
        val key = DramaBridge.classCache.keys.first { it.startsWith("DJXDramaDetailConfig|") }
        DramaBridge.classCache[key] = BareConfig::class.java
        // With the cached class replaced by BareConfig the detail config cannot be built and is
        // left null, while the other params are still set.
        val params = home(DramaOptions("7", null, true, true))
        assertNull(params.detailConfig)
        assertEquals(7L, params.topDramaId)
    }

    class Overloads {
        interface Done { fun onStartComplete(success: Boolean, message: String) }
        companion object {
            val calls = mutableListOf<String>()
            /**
             * The three-argument init records and throws; the other overloads only record.
             */
            @JvmStatic fun init(context: Context, asset: String, config: Any?) { calls += "init3"; throw IllegalStateException() }
            @JvmStatic fun init(context: Context, asset: String) { calls += "init2" }
            @JvmStatic fun init() { calls += "init0" }
            @JvmStatic fun start(done: Done) { calls += "start1"; done.onStartComplete(false, " ") }
        }
    }

    @Test
    fun initTriesThreeArgumentsFirstAndStartReportsAFailure() {
        DramaBridge.callInit(activity.application, Overloads::class.java, "a.json", null)
        DramaBridge.callStart(Overloads::class.java)
        // After the three-argument init throws, the zero-argument one is called and the
        // two-argument one is skipped.
        assertEquals(listOf("init3", "init0", "start1"), Overloads.calls)
        assertFalse(DramaBridge.started)
        // A failed start with a blank message leaves started false and stores a fixed fallback
        // text as startError.
        assertEquals("短剧 SDK 启动失败", DramaBridge.startError)
    }

    @Test
    fun unlockIsConfirmedAndACustomAdGoesToDart() {
        val listener = home(DramaOptions("1001", null, true, true)).detailConfig.listener
        val infos = mutableListOf<DJXDramaUnlockInfo>()
        val confirm = object : IDJXDramaUnlockListener.UnlockCallback { override fun onConfirm(info: DJXDramaUnlockInfo) { infos += info } }
        // unlockFlowStart confirms at once with an ad unlock for the drama's id.
        listener.unlockFlowStart(DJXDrama(1001), confirm, emptyMap())
        listener.unlockFlowStart(DJXDrama(0), confirm, emptyMap())
        infos[0].run { assertEquals(listOf(1001L, 3, DJXDramaUnlockMethod.METHOD_AD, false, "", true, DJXUnlockModeType.UNLOCKTYPE_DEFAULT), listOf(dramaId, lockSet, method, cancelUnlock, message, authAd, unlockType)) }
        assertEquals(0L, infos[1].dramaId)

        // Dart answers with a map holding one null value.
        dart { it.success(mapOf(1 to null)) }
        val rewarded = AdCallback()
        // showCustomAd asks Dart for showDramaRewardAd with the drama id as a string; the reply is
        // handled on the main looper, hence idle().
        listener.showCustomAd(DJXDrama(1001), rewarded)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("showDramaRewardAd" to mapOf("dramaId" to "1001"), asked!!.method to asked!!.arguments)
        // The ad shows with id "0", then the reward is verified with Dart's map as extra, printed
        // as {1=}.
        assertEquals(listOf("show:0", "reward:true:{1=}"), rewarded.events)
    }

    @Test
    fun aFailedCustomAdGivesOnErrorAndAToast() {
        val listener = home(DramaOptions("1001", null, true, true)).detailConfig.listener
        // Each failure calls onError once and toasts a message.
        fun failsWith(toast: String) {
            val failed = AdCallback()
            listener.showCustomAd(DJXDrama(0), failed)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("error"), failed.events)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // With no Dart handler the call is not implemented, and the toast names the method.
        failsWith("showDramaRewardAd 未实现")
        dart { it.error("E", "no fill", null) }
        // A Dart error toasts its message.
        failsWith("no fill")
        AdscopeChannelHandler.instance.channel = null
        // With no channel the call never reaches Dart and a fixed text is toasted.
        failsWith("广告通道未连接")
    }

    class Target {
        val seen = mutableSetOf<String>()
        fun set(value: Int) { seen += "int:$value" }
        fun set(value: String) { seen += "string:$value" }
        fun set(a: Int, b: Int) { seen += "two" }
        fun get(): String? = null
        fun get(value: Int) = "got$value"
        fun fail(): Unit = throw IllegalStateException()
    }

    @Test
    fun reflectionHelpersFollowTheirRules() {
        // A string is not parsed into an Int; a Long is narrowed with wrap-around (3,000,000,000 −
        // 2^32 = −1,294,967,296); 12.7 is truncated to 12 even for a boxed Integer; a number
        // becomes its string; null stays null.
        assertEquals(listOf(null, -1294967296, 12, "7", null), listOf(
            DramaBridge.convertArg("5", Int::class.java), DramaBridge.convertArg(3_000_000_000L, Int::class.java),
            DramaBridge.convertArg(12.7, Int::class.javaObjectType), DramaBridge.convertArg(7, String::class.java),
            DramaBridge.convertArg(null, Int::class.java)))
        val target = Target()
        // Every one-argument set overload the value converts to is called: 12.7 gives int:12 and
        // string:12.7, and set(Int, Int) is not called.
        DramaBridge.invokeSingleArg(target, "set", 12.7)
        assertEquals(setOf("int:12", "string:12.7"), target.seen)
        // invokeByName picks the overload matching the argument count, here get(Int).
        assertEquals("got4", DramaBridge.invokeByName(target, "get", listOf(4)))
        // tryInvoke reports whether the call finished without throwing; a null result still counts
        // as true.
        assertTrue(DramaBridge.tryInvoke(target, "get", emptyList()))
        assertFalse(DramaBridge.tryInvoke(target, "fail", emptyList()))

        // Nothing is found, and the later key check shows this lookup left no cache entry.
        assertNull(DramaBridge.findClass(null, "Nope", listOf("no.such.Nope")))
        assertSame(DJXSdk::class.java, DramaBridge.findClass(activity, "DJXSdk", listOf("no.such.DJXSdk", "com.bytedance.sdk.djx.DJXSdk")))
        // The cache key is the short name, a bar and the candidate names joined by commas.
        assertEquals(setOf("DJXSdk|no.such.DJXSdk,com.bytedance.sdk.djx.DJXSdk"), DramaBridge.classCache.keys)
        // true for primitive boolean, 0 for primitive int, null for a boxed type.
        assertEquals(listOf(true, 0, null), listOf(Boolean::class.java, Int::class.java, Int::class.javaObjectType).map { DramaBridge.defaultValue(it) })
        val drama = DJXDrama(-5)
        // A drama with a negative id is identified by its identity hash code as a string.
        assertEquals(System.identityHashCode(drama).toString(), DramaBridge.stringIdOf(drama))
    }

    @Test
    fun findActivityTakesCurrentThenContextThenFallback() {
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DramaBridge.currentActivity = WeakReference(other)
        DramaBridge.fallbackActivity = WeakReference(activity)
        // A live current activity wins over both the argument and the fallback.
        assertSame(other, DramaBridge.findActivity(activity))
        other.finish()
        // Once it finishes, the fallback is returned even when the argument is the application
        // context.
        assertSame(activity, DramaBridge.findActivity(RuntimeEnvironment.getApplication()))
        activity.finish()
        // When every candidate has finished the result is null.
        assertNull(DramaBridge.findActivity(activity))
    }

    @Test
    @Config(qualifiers = "440dpi")
    fun dpToPxRoundsPositiveAndTruncatesNegative() {
        // At 440 dpi the scale is 440 / 160 = 2.75: 10 dp is 27.5 px and becomes 28, while −10 dp
        // is −27.5 and becomes −27, as adding 0.5 and truncating toward zero gives.
        assertEquals(listOf(28, -27), listOf(10, -10).map { DramaBridge.dpToPx(activity, it) })
    }
}
