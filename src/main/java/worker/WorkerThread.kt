package worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * A named background Looper thread; the handler is usable once the thread has started.
 */
class WorkerThread(name: String) {
    val thread = HandlerThread(name)

    val handler: Handler by lazy { Handler(thread.looper) }

    fun sendDelayed(message: Message, delayMillis: Long) {
        handler.sendMessageDelayed(message, delayMillis)
    }

    fun remove(runnable: Runnable?) {
        if (runnable != null) {
            handler.removeCallbacks(runnable)
        }
    }
}
