/*
 * Provides one lazily created cached pool of daemon threads. It reports the SDK as enabled only
 * while an application is attached.
 */
package core

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The SDK's runtime switch and its background executor. */
object SdkRuntime {
    private val pool: Executor by lazy {
        Executors.newCachedThreadPool { r -> Thread(r, "calretra-sdk").apply { isDaemon = true } }
    }

    @JvmStatic
    fun getExecutor(): Executor = pool

    @JvmStatic
    fun isEnabled(): Boolean = SdkInitializer.getInstance().isAttached
}
