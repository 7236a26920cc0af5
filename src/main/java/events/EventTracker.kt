package events

import android.util.Log
import market.AppItem
import org.json.JSONObject

object EventTracker {
    /** Sends an analytics event about the app item, with the ad's extra data. */
    fun track(event: String, extra: JSONObject?, app: AppItem) {
        val payload = JSONObject().put("event", event).put("package_name", app.getPackageName()).put("extra", extra)
        Log.i("EventTracker", payload.toString())
    }
}
