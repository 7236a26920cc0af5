package prefs

import android.content.Context
import android.content.SharedPreferences

/** Whether the install has started: known in memory, or read from the SDK's preferences. */
object InstallState {
    @Volatile
    var installStartedKnown = false

    val preferencesHolder = PreferencesHolder("sdk_install_state")
}

/** Opens the named SharedPreferences once and keeps them. */
class PreferencesHolder(private val name: String) {
    @Volatile
    private var prefs: SharedPreferences? = null

    fun get(context: Context): SharedPreferences =
        prefs ?: synchronized(this) {
            prefs ?: context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE).also { prefs = it }
        }
}
