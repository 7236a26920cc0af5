package npth

import android.util.Log
import java.security.MessageDigest

object NpthHelper {
    /** Logs an internal error that was caught rather than thrown. */
    fun report(tag: String, e: Throwable) {
        Log.w(tag, "internal error", e)
    }

    /** A stable file-safe name: the MD5 of the text in hex. */
    fun hashName(name: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(name.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
