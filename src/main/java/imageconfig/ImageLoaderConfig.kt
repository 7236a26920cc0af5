package imageconfig

/**
 * The image loader's configuration, one per process.
 */
object ImageLoaderConfig {
    fun getInstance(): ImageLoaderConfig {
        return this
    }
}
