package errors

/** The error codes sent to the Dart side, and their descriptions. */
object ErrorCodes {
    private val entries = mapOf(
        2 to ("ERROR_WHILE_ACQUIRING_POSITION" to "An unexpected error occurred while acquiring the device's position."),
        3 to ("LOCATION_SERVICES_DISABLED" to "The location services of the device are disabled."),
    )

    fun toCode(code: Int): String = entries[code]?.first ?: "UNKNOWN_ERROR"

    fun toDescription(code: Int): String = entries[code]?.second ?: "An unknown error occurred (code $code)."
}
