package bridge.csjdrama

/**
 * Thrown while a start is still in progress, apart from real failures (IllegalStateException).
 */
class StartingException(message: String) : Exception(message)
