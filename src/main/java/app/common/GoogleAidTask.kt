/*
 * Gets an advertising id synchronously. It binds a system service, then waits on a one-slot queue
 * for the binder that the connection callback hands over, then makes one raw binder call. call
 * blocks the calling thread for up to the configured timeout. Connection callbacks arrive on the
 * main thread, so calling it there would just time out.
 */
package app.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Reads the Google advertising id from the Play services identifier service: binds to it, asks
 * for the id over its binder and unbinds. Returns null when the service is missing or slow.
 */
class GoogleAidTask(private val context: Context, private val engine: EngineContext) : Callable<String?> {
    override fun call(): String? {
        // Capacity 1, so a second connection callback's offer returns false instead of blocking.
        val binders = LinkedBlockingQueue<IBinder>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service != null) binders.offer(service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        val intent = Intent(ACTION).setPackage(PACKAGE)
        // False means no service matched the action and package; nothing was bound, so the method
        // returns without unbinding.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return null
        try {
            // poll gives null when the timeout passes first, and the elvis turns that into a null
            // result; finally still unbinds.
            val binder = binders.poll(engine.config.getGaidTimeOutMilliSeconds(), TimeUnit.MILLISECONDS)
                ?: return null
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(DESCRIPTOR)
                // Uses the first transaction code with only the interface token as argument.
                // readException rethrows a remote failure before the id string is read.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
                reply.readException()
                return reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }
        } finally {
            // Runs on success, timeout or exception, so the binding does not outlive the call.
            context.unbindService(connection)
        }
    }

    companion object {
        const val ACTION = "com.google.android.gms.ads.identifier.service.START"
        const val PACKAGE = "com.google.android.gms"
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
    }
}
