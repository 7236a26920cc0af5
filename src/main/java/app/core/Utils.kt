package app.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import common.SdkContext
import market.AppItem
import org.json.JSONArray

object Utils {
    fun isEmpty(array: JSONArray?): Boolean {
        return array == null || array.length() == 0
    }

    /**
     * Starts the intent from the SDK context, as a new task unless that is an Activity. Returns
     * whether it started; a missing activity is not an error.
     */
    fun startActivity(intent: Intent?, app: AppItem, flag: Boolean): Boolean {
        val context = SdkContext.getContext()
        if (intent == null || context == null) {
            return false
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
