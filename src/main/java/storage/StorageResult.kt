package storage

/**
 * The result sink of a storage call is a StorageCallback.
 */
typealias StorageResult = StorageCallback
