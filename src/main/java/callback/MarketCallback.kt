package callback

/**
 * The result of a delayed attempt to open an app's market page.
 */
interface MarketCallback {
    fun onResult(success: Boolean)
}
