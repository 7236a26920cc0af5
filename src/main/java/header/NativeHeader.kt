package header

/**
 * The key=value pairs of a native crash's header.bin.
 */
class NativeHeader {
    var values: MutableMap<String, String> = HashMap()

    fun isValid(): Boolean {
        return values.isNotEmpty()
    }
}
