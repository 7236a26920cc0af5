package app.vendor;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import app.identifier.IdentifierCallback;
import app.oaid.OaidServiceConnection;

/** Binds the Coolpad id service; connection reads the id and passes it to the callback. */
public class VendorIdHelper {
	public OaidServiceConnection connection;
	public Context context;
	/** One-shot start flag (TaskRunner kind 18). */
	public final AtomicBoolean started = new AtomicBoolean();

	public void requestId(IdentifierCallback callback) {
		connection.callback = callback;
		context.bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE);
	}

	protected Intent serviceIntent() {
		return new Intent().setClassName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService");
	}
}
