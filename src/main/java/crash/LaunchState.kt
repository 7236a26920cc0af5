package crash

/**
 * How and when the app was last launched, reported with each crash.
 */
object LaunchState {
    @Volatile
    var mode: Int = 0

    @Volatile
    var launchedAgain: Boolean = false

    @Volatile
    var time: Long = 0L
}
