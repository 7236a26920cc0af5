package support

/** Global state of the download component that the host fills in. */
object DownloadGlobals {
    @Volatile
    var appStatusListener: AppStatusListener? = null
}

/** Tells whether the host app is in the background. */
interface AppStatusListener {
    fun isInBackground(): Boolean
}
