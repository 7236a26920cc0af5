package core

import android.app.Application

/** Keeps the application while the plugin's activity side is attached; attach and detach are idempotent. */
class SdkInitializer private constructor() {
    @Volatile
    var application: Application? = null
        private set

    val isAttached: Boolean
        get() = application != null

    fun attach(application: Application) {
        this.application = application
    }

    fun detach() {
        application = null
    }

    companion object {
        private val INSTANCE = SdkInitializer()

        @JvmStatic
        fun getInstance(): SdkInitializer = INSTANCE
    }
}
