package pending

import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

object PendingMessages {
    /** The main queue's pending messages as Looper.dump lists them, taken at [uptime]. */
    fun dump(uptime: Long): Any? {
        val messages = JSONArray()
        Looper.getMainLooper().dump({ line ->
            if (line.trim().startsWith("Message ")) {
                messages.put(line.trim())
            }
        }, "")
        return JSONObject().put("uptime", uptime).put("messages", messages)
    }
}
