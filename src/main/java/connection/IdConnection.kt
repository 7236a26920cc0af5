package connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.core.CoreManager
import java.util.concurrent.LinkedBlockingQueue
import oaid.IdInterface

/**
 * The vendor id service connection of a device-id CoreManager. Modes 0, 1 and 6 hand the binder
 * to the queue that fetchDeviceIdentifier waits on; mode 2 keeps an IdInterface over it in the
 * owner's second.
 */
class IdConnection(private val owner: CoreManager, private val mode: Int) : ServiceConnection {
    @Suppress("UNCHECKED_CAST")
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        if (service == null) {
            return
        }
        if (mode == 2) {
            val idInterface = IdInterface(mode)
            idInterface.binder = service
            owner.second = idInterface
        } else {
            (owner.second as LinkedBlockingQueue<Any?>).offer(service)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
