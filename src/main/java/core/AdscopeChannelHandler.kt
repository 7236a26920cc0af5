package core

import android.os.Handler
import android.os.Looper
import device.risk.DeviceRiskDetector
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The one shared handler of the "calretra_sdk" channel. */
class AdscopeChannelHandler : MethodChannel.MethodCallHandler {
    var channel: MethodChannel? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "collectSignals" -> {
                val context = SdkInitializer.getInstance().application
                    ?: return result.error("NO_CONTEXT", "The plugin has no activity attached", null)
                val main = Handler(Looper.getMainLooper())
                SdkRuntime.getExecutor().execute {
                    val signals = runCatching { DeviceRiskDetector(context).collectSignals() }
                    main.post {
                        signals.fold({ result.success(it) }, { result.error("RISK_ERROR", it.message, null) })
                    }
                }
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        val instance = AdscopeChannelHandler()
    }
}
