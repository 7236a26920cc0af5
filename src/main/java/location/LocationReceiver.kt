package location

import android.location.Location

/** Receives a device position, or the code (see errors.ErrorCodes) of the error that prevented it. */
interface LocationReceiver {
    fun onLocation(location: Location?)

    fun onError(code: Int)
}
