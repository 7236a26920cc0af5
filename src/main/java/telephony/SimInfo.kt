package telephony

import android.content.Context
import android.telephony.TelephonyManager

/** Cached SIM state of the device; CommonUtils refreshes it at most every two seconds. */
object SimInfo {
    @Volatile
    var simState = TelephonyManager.SIM_STATE_UNKNOWN

    @Volatile
    var lastUpdateTime = 0L

    private val labels = arrayOf(
        "unknown", "absent", "pin_required", "puk_required", "network_locked",
        "ready", "not_ready", "perm_disabled", "card_io_error", "card_restricted",
    )

    fun querySimState(context: Context): Int =
        try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simState
                ?: TelephonyManager.SIM_STATE_UNKNOWN
        } catch (th: Throwable) {
            TelephonyManager.SIM_STATE_UNKNOWN
        }

    /** A short label for [state], or null for a state without one. */
    fun describeSimState(state: Int): String? = labels.getOrNull(state)
}
