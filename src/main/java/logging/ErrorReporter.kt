package logging

import android.util.Log

/** Logs a caught throwable with its stack trace. */
object ErrorReporter {
    fun report(th: Throwable) {
        Log.w("ErrorReporter", th.toString(), th)
    }
}
