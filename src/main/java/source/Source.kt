package source

/**
 * A readable media source and its file suffix.
 */
interface Source {
    suspend fun read(): Any?

    fun getSuffix(): String?
}
