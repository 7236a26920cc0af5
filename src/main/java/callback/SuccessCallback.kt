package callback

/** Receives the value of an operation that succeeded. */
interface SuccessCallback {
    fun onSuccess(value: Any?)
}
