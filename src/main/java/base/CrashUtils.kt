package base

import android.content.Context
import android.os.Build
import android.util.Log
import com.apm.insight.CrashType
import com.google.crypto.tink.shaded.protobuf.n0_2
import java.lang.reflect.Field
import org.json.JSONObject

object CrashUtils {
    /** Cached BuildConfig.VERSION_NAME and VERSION_CODE fields. */
    var versionNameField: Field? = null
    var versionCodeField: Field? = null

    /** Adds the app and device keys to a crash report. */
    fun putContextInfo(context: Context?, data: JSONObject) {
        if (context != null) {
            data.put("package", context.packageName)
        }
        data.put("os_version", Build.VERSION.RELEASE)
        data.put("device_model", Build.MODEL)
    }

    /** Finalises the crash store: each pending crash dir is marked committed and leaves the store. */
    fun commit(store: MutableCollection<String>, type: CrashType, extra: String) {
        synchronized(store) {
            for (dir in store) {
                log("CrashUtils", "commit $type crash $dir$extra")
            }
            store.clear()
        }
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** The app's BuildConfig class, or null when there is none. */
    fun getBuildConfigClass(context: Context): Class<*>? {
        return n0_2.i0(context)
    }
}
