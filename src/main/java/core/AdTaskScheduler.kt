package core

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** One background scheduler for ad tasks while the plugin is attached; start and stop are idempotent. */
class AdTaskScheduler private constructor() {
    @Volatile
    var scheduler: ScheduledExecutorService? = null
        private set

    @Synchronized
    fun start(context: Context) {
        if (scheduler != null) return
        scheduler = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "calretra-ad-tasks").apply { isDaemon = true }
        }
    }

    @Synchronized
    fun stop() {
        scheduler?.shutdownNow()
        scheduler = null
    }

    companion object {
        private val INSTANCE = AdTaskScheduler()

        @JvmStatic
        fun getInstance(): AdTaskScheduler = INSTANCE
    }
}
