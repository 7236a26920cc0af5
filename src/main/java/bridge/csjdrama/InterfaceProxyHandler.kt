/*
 * Turns any SDK callback into a start-outcome update on DramaBridge. It answers the Object methods
 * itself and returns a type default for every call.
 */
package bridge.csjdrama

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Answers any SDK callback interface. A call carrying a Boolean, such as
 * onStartComplete(success, message), records the start outcome in DramaBridge.
 */
class InterfaceProxyHandler(private val type: Class<*>) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        when (method.name) {
            "equals" -> return proxy === args?.getOrNull(0)
            "hashCode" -> return System.identityHashCode(proxy)
            "toString" -> return "${type.name}\$Proxy"
        }
        // The first Boolean argument decides. A call without one changes no state and only returns
        // the default.
        val success = args?.firstOrNull { it is Boolean } as Boolean?
        if (success != null) {
            if (success) {
                DramaBridge.started = true
                DramaBridge.startError = null
                DramaBridge.sdkReady = true
            } else {
                // Uses the first String argument unless it is blank. For example,
                // onStartComplete(false, "") falls back to the fixed text.
                DramaBridge.startError = (args?.firstOrNull { it is String } as String?)
                    ?.takeIf { it.isNotBlank() } ?: "短剧 SDK 启动失败"
            }
            DramaBridge.pendingStart = false
            DramaBridge.sdkInitDone = true
        }
        return DramaBridge.defaultValue(method.returnType)
    }
}
