package result

/**
 * The result sink of a biometric migration is a storage.StorageCallback.
 */
typealias ResultHandler = storage.StorageCallback
