package intents

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentFactory {
    /** A view intent for the market Uri, started as a new task. */
    fun marketIntent(context: Context?, uri: Uri): Intent? {
        return Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
