package crashfiles

import android.content.Context

/**
 * The native crash dirs registered and not yet committed.
 */
object CrashFiles {
    private val store: MutableSet<String> = LinkedHashSet()

    fun register(context: Context?, dirName: String) {
        synchronized(store) {
            store.add(dirName)
        }
    }

    fun getStore(context: Context?): MutableSet<String> {
        return store
    }
}
