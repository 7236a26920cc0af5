package settings

import org.json.JSONObject

/**
 * The remote crash settings, as last fetched; absent values read as 0.
 */
object Settings {
    @Volatile
    var config: JSONObject = JSONObject()

    /** Native crashes are reported for an aid unless its settings disable them. */
    fun isNativeCrashEnabled(aid: String?): Boolean {
        return getInt(aid.orEmpty(), "npth_simple_setting", "disable_native_crash") != 1
    }

    fun isLooperMonitorDisabled(): Boolean {
        return getInt("custom_event_settings", "npth_simple_setting", "disable_looper_monitor") == 1
    }

    /** The int at the nested key path, or 0 when any part is absent. */
    fun getInt(vararg path: String): Int {
        var node: JSONObject? = config
        for (i in 0 until path.size - 1) {
            node = node?.optJSONObject(path[i])
        }
        return node?.optInt(path[path.size - 1]) ?: 0
    }
}
