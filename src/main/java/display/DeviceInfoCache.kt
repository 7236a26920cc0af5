package display

/** Process-wide cache of the screen resolution ("w*h") and density; -1 means not read yet. */
object DeviceInfoCache {
    @Volatile
    var resolution: String? = null

    @Volatile
    var dpi = -1
}
