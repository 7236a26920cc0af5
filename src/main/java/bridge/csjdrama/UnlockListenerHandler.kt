package bridge.csjdrama

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Answers the SDK's drama unlock listener: unlockFlowStart is confirmed with an ad unlock, and
 * showCustomAd asks the Dart side over DramaBridge.channel to show a rewarded ad.
 */
class UnlockListenerHandler(activity: Activity, private val listenerClass: Class<*>) : InvocationHandler {
    // Held weakly: the SDK keeps the proxy for the fragment's whole life.
    private val activityRef = WeakReference(activity)

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val context = activityRef.get() ?: DramaBridge.findActivity(null)
        when (method.name) {
            "equals" -> return proxy === args?.getOrNull(0)
            "hashCode" -> return System.identityHashCode(proxy)
            "toString" -> return "${listenerClass.name}\$Proxy"
            "unlockFlowStart" -> args?.getOrNull(1)?.let { callback ->
                DramaBridge.startUnlockFlow(callback, DramaBridge.createUnlockInfo(context, args[0], AUTH_AD))
            }
            "showCustomAd" -> args?.getOrNull(1)?.let { callback ->
                val media = args[0]
                // A Flutter channel is used on the main thread only.
                Handler(Looper.getMainLooper()).post { showCustomAd(context, media, callback) }
            }
            else -> Log.d(TAG, "unhandled ${DramaBridge.methodSignature(method)}")
        }
        return DramaBridge.defaultValue(method.returnType)
    }

    private fun showCustomAd(context: Activity?, media: Any?, callback: Any) {
        val channel = DramaBridge.channel
            ?: return DramaBridge.reportError(context, callback, "广告通道未连接")
        val arguments = mapOf("dramaId" to media?.let { DramaBridge.stringIdOf(it) })
        channel.invokeMethod(SHOW_AD_METHOD, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) =
                DramaBridge.reportReward(context, callback, result as? Map<*, *>, reportShow = true)

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                DramaBridge.reportError(context, callback, errorMessage ?: errorCode)

            override fun notImplemented() =
                DramaBridge.reportError(context, callback, "$SHOW_AD_METHOD 未实现")
        })
    }

    companion object {
        private const val TAG = "CsjDramaUnlock"

        /** The Dart method that shows a rewarded ad for a drama unlock. */
        const val SHOW_AD_METHOD = "showDramaRewardAd"

        /** The unlock is earned by the host's own rewarded ad. */
        private const val AUTH_AD = true
    }
}
