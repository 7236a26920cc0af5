package app

import android.content.Context
import core.SdkInitializer

/**
 * Hands the application Context that the plugin attached to parts that are given none.
 */
class AppHolder private constructor() {
    val context: Context?
        get() = SdkInitializer.getInstance().application

    companion object {
        private val INSTANCE = AppHolder()

        @JvmStatic
        fun getInstance(): AppHolder {
            return INSTANCE
        }
    }
}
