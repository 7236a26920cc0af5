/*
 * Lazily builds one cached pool of daemon threads named sdk-task, shared by all callers.
 */
package app.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The SDK's shared background pool. */
object TaskExecutors {
    val executor: ExecutorService by lazy {
        Executors.newCachedThreadPool { r -> Thread(r, "sdk-task").apply { isDaemon = true } }
    }
}
