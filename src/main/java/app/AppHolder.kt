package app

import android.content.Context

/**
 * Holds the application Context for parts that are given none.
 */
class AppHolder private constructor() {
    @Volatile
    var context: Context? = null

    companion object {
        private val INSTANCE = AppHolder()

        @JvmStatic
        fun getInstance(): AppHolder {
            return INSTANCE
        }
    }
}
