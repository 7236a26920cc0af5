package worker

/**
 * Notified on each tick of a worker's monitor task.
 */
interface LogListener {
    fun onTick()
}
