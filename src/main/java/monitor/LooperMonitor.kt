package monitor

import android.os.Looper
import android.os.SystemClock
import android.util.Printer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records the main Looper's dispatches through its message logging: the last 20 finished
 * messages with their cost, and the one being dispatched now. Recording starts on first use.
 */
object LooperMonitor : Printer {
    private val history = ArrayDeque<JSONObject>()
    private var current: String? = null
    private var start = 0L

    init {
        Looper.getMainLooper().setMessageLogging(this)
    }

    @Synchronized
    override fun println(x: String) {
        val now = SystemClock.uptimeMillis()
        if (x.startsWith(">>>>>")) {
            current = x
            start = now
        } else if (x.startsWith("<<<<<") && current != null) {
            history.addLast(JSONObject().put("message", current).put("cost", now - start))
            if (history.size > 20) {
                history.removeFirst()
            }
            current = null
        }
    }

    @Synchronized
    fun getHistory(): Any? {
        return JSONArray(history)
    }

    /** The message in dispatch, with how long it has run at [uptime]; null when idle. */
    @Synchronized
    fun getCurrent(uptime: Long): Any? {
        val message = current ?: return null
        return JSONObject().put("message", message).put("duration", uptime - start)
    }
}
