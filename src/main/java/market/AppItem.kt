package market

/**
 * The app an ad promotes.
 */
class AppItem(private val packageName: String) {
    fun getPackageName(): String {
        return packageName
    }
}
