package core

/** The process-wide registry, created once by the plugin's engine attach and never cleared. */
class AdscopeRegistry {
    companion object {
        @Volatile
        var instance: AdscopeRegistry? = null
        val lock = Any()
    }
}
