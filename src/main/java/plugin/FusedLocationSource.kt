/*
 * Wraps the platform LocationManager as a listener: requestUpdates registers this object for fixes
 * from the chosen provider, delivered on the main looper, and each fix goes straight to the
 * receiver.
 */
package plugin

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import location.LocationReceiver

/** Location updates from the platform LocationManager; each fix goes to [receiver]. */
class FusedLocationSource(
    context: Context,
    private val receiver: LocationReceiver,
    val options: Options = Options()
) : LocationListener {
    /**
     * The defaults request GPS fixes with zero minimum time and zero minimum distance between
     * updates.
     */
    class Options(
        val provider: String = LocationManager.GPS_PROVIDER,
        val minTimeMs: Long = 0L,
        val minDistanceM: Float = 0f
    )

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun requestUpdates(options: Options) {
        manager.requestLocationUpdates(options.provider, options.minTimeMs, options.minDistanceM, this, Looper.getMainLooper())
    }

    override fun onLocationChanged(location: Location) {
        receiver.onLocation(location)
    }
}
