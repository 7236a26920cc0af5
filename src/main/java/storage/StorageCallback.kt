package storage

/**
 * Result of an asynchronous storage step: a value, or the failure that stopped it.
 */
interface StorageCallback {

    fun onSuccess(result: Any?)

    fun onFailure(e: Exception)
}
