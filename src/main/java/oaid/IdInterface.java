package oaid;

import android.os.IBinder;
import android.os.Parcel;

/**
 * A vendor id service reached through its binder. Tag 0 is the open device identifier service.
 */
public class IdInterface {
    public IBinder binder;
    public IdInterface(int tag) {
    }

    /** Transaction 1 of the open device identifier service: the id string. */
    public String getId() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void finish() {
        binder = null;
    }
}
