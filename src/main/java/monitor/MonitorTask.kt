package monitor

import android.os.Message
import app.core.CoreManager
import worker.LogListener
import worker.WorkerThread

/**
 * The periodic tick of a worker CoreManager: notifies the owner's listeners (third) and posts
 * itself again 30000 ms later on the owner's worker thread (first).
 */
class MonitorTask(private val owner: CoreManager, private val tag: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        for (listener in owner.third as Collection<LogListener?>) {
            listener?.onTick()
        }
        val worker = owner.first as WorkerThread
        worker.sendDelayed(Message.obtain(worker.handler, this), 30000L)
    }
}
