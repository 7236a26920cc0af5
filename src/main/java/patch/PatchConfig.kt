package patch

import java.util.concurrent.CopyOnWriteArraySet

/** Where patches may come from and which base versions they name. */
object PatchConfig {
    /** Lower-case host names that patch URLs may use; the host app fills it in. */
    val allowedHosts: MutableSet<String> = CopyOnWriteArraySet()

    /** A base version is major.minor.patch. */
    val versionPattern = Regex("^\\d+\\.\\d+\\.\\d+$")
}
