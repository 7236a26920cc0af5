package common

import android.content.Context
import core.SdkInitializer

/**
 * The SDK's application Context (the one the plugin attached), and when the market page was last
 * opened for an ad.
 */
object SdkContext {
    @Volatile
    var marketOpenedAt = 0L

    fun getContext(): Context? {
        return SdkInitializer.getInstance().application
    }

    fun onMarketOpened() {
        marketOpenedAt = System.currentTimeMillis()
    }
}
