/*
 * Serves two calls of the shared Flutter channel. collectSignals runs device-risk detection on the
 * SDK executor and replies on the main thread. ensureStarted starts the drama SDK on the current
 * FragmentActivity with the call's settings. Setting channel also hands it to DramaBridge.
 */
package core

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import bridge.csjdrama.DramaBridge
import bridge.csjdrama.SdkSettings
import device.risk.DeviceRiskDetector
import holder.ActivityHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The one shared handler of the "calretra_sdk" channel. */
class AdscopeChannelHandler : MethodChannel.MethodCallHandler {
    var channel: MethodChannel? = null
        set(value) { field = value; DramaBridge.channel = value }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "collectSignals" -> {
                val context = SdkInitializer.getInstance().application
                    ?: return result.error("NO_CONTEXT", "The plugin has no activity attached", null)
                val main = Handler(Looper.getMainLooper())
                SdkRuntime.getExecutor().execute {
                    // runCatching turns any failure into a RISK_ERROR reply with its message, so
                    // the call is still answered.
                    val signals = runCatching { DeviceRiskDetector(context).collectSignals() }
                    main.post {
                        signals.fold({ result.success(it) }, { result.error("RISK_ERROR", it.message, null) })
                    }
                }
            }
            "ensureStarted" -> {
                // The bridge gets the same weak reference before the check, even when it is empty
                // or does not hold a FragmentActivity.
                DramaBridge.currentActivity = ActivityHolder.activityRef
                val activity = ActivityHolder.activityRef?.get() as? FragmentActivity
                    ?: return result.error("NO_ACTIVITY", "The plugin has no FragmentActivity attached", null)
                // Missing arguments mean the default config file, personal recommendations on and
                // every permission flag off.
                val startResult = DramaBridge.ensureStarted(activity, SdkSettings(call.argument("assetName") ?: "",
                    call.argument("personalRecommend") ?: true, call.argument("canUsePhoneState") ?: false,
                    call.argument("canUseWriteExternal") ?: false, call.argument("canUseLocation") ?: false))
                result.success(mapOf("success" to startResult.success, "message" to startResult.message))
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        val instance = AdscopeChannelHandler()
    }
}
