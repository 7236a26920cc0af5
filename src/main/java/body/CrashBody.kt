package body

import org.json.JSONObject

/**
 * A crash report under assembly. Custom values and filters go into the "custom" and "filters"
 * objects, which are created on first use.
 */
class CrashBody(val data: JSONObject = JSONObject()) {
    fun put(key: String, value: Any?) {
        data.put(key, value)
    }

    fun putCustom(key: String, value: String?) {
        child("custom").put(key, value)
    }

    fun putFilter(key: String, value: String?) {
        child("filters").put(key, value)
    }

    private fun child(name: String): JSONObject {
        return data.optJSONObject(name) ?: JSONObject().also { data.put(name, it) }
    }
}
