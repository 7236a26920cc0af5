package storage

/**
 * Options of one secure storage. The alias suffix keeps the key pairs of storages with different
 * options apart.
 */
class StorageOptions(private val aliasSuffix: String) {

    fun getAliasSuffix(): String {
        return aliasSuffix
    }
}
