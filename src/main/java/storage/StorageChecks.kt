package storage

/**
 * Checks on the result of a biometric authentication before it is used.
 */
object StorageChecks {

    /**
     * A result that carries an error is unusable: the error is thrown.
     */
    fun check(result: Any?) {
        if (result is Throwable) {
            throw result
        }
    }
}
