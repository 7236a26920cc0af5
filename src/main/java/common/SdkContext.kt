package common

import android.content.Context

/**
 * The SDK's application Context, and when the market page was last opened for an ad.
 */
object SdkContext {
    @JvmField
    @Volatile
    var context: Context? = null

    @Volatile
    var marketOpenedAt = 0L

    fun getContext(): Context? {
        return context
    }

    fun onMarketOpened() {
        marketOpenedAt = System.currentTimeMillis()
    }
}
