package database

/** Receives the outcome of a database operation (the host's reply). */
interface ResultHandler {
    fun success(result: Any?)

    fun onError(data: Any?, message: String?)
}
