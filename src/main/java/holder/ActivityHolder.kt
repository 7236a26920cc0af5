package holder

import android.app.Activity
import java.lang.ref.WeakReference

/** Holds the current host activity weakly. */
object ActivityHolder {
    @Volatile
    var activityRef: WeakReference<Activity>? = null
}
