package storage

import result.ResultHandler

/**
 * State of a biometric-to-biometric migration: the storage, the target map for the re-encrypted
 * entries and the sink for its result.
 */
class BiometricMigration(
    val storage: SecureStorage,
    val data: MutableMap<String, String>,
    val result: ResultHandler
)
