package core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Tracks the host's activities: started count for foreground state, and the last resumed activity. */
class AdLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null

    @Volatile
    var startedCount = 0
        private set

    @Volatile
    var resumedActivity: WeakReference<Activity>? = null
        private set

    @Synchronized
    fun attach(application: Application) {
        if (this.application != null) return
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    @Synchronized
    fun detach() {
        application?.unregisterActivityLifecycleCallbacks(this)
        application = null
        startedCount = 0
        resumedActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumedActivity?.get() === activity) resumedActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val INSTANCE = AdLifecycleTracker()

        @JvmStatic
        fun getInstance(): AdLifecycleTracker = INSTANCE
    }
}
