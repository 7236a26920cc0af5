/*
 * Writes debug messages to the platform log under the tag Logger.
 */
package log

import android.util.Log

object Logger {
    fun debug(message: String) {
        Log.d("Logger", message)
    }
}
