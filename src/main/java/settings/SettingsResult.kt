package settings

import android.location.LocationManager

/** The outcome of a location settings check: the states of the providers, when known. */
class SettingsResult(val states: States?) {
    /** Which location providers are enabled on [manager]. */
    class States(manager: LocationManager) {
        val gpsUsable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkUsable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
