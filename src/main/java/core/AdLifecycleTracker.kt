/*
 * Counts the host's started activities to answer the download component's background query. One
 * shared instance registers itself on attach and resets everything on detach.
 */
package core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import support.AppStatusListener
import support.DownloadGlobals

/**
 * Tracks the host's activities: the started count gives the foreground state.
 * While attached it is the download component's app status listener: in the background while no
 * activity is started.
 */
class AdLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks, AppStatusListener {
    private var application: Application? = null

    @Volatile
    var startedCount = 0
        private set

    @Synchronized
    fun attach(application: Application) {
        // A second attach is ignored, so the callbacks are registered once and the first
        // application is kept.
        if (this.application != null) return
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
        DownloadGlobals.appStatusListener = this
    }

    @Synchronized
    fun detach() {
        application?.unregisterActivityLifecycleCallbacks(this)
        application = null
        DownloadGlobals.appStatusListener = null
        // Reset so a later attach starts counting from zero, since stop events stop arriving once
        // the callbacks are unregistered.
        startedCount = 0
    }

    override fun isInBackground(): Boolean = startedCount == 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Floored at zero. For example, a stop for an activity started before attach would
        // otherwise make the count negative.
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
