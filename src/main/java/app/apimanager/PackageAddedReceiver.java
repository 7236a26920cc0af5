/*
 * Whoever registers the receiver sets context, which lets onReceive unregister it after running
 * the adapter.
 */
package app.apimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callbacks.CallbackAdapter;

/** Runs the adapter once the services package is added, then unregisters itself once. */
public class PackageAddedReceiver extends BroadcastReceiver {
	private final CallbackAdapter adapter;
	public Context context;

	public PackageAddedReceiver(CallbackAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		// Broadcasts for other packages, and those without a data URI, are ignored.
		if (intent.getData() != null && "com.google.android.gms".equals(intent.getData().getSchemeSpecificPart())) {
			adapter.run();
			// Nulling context under the lock keeps a second matching broadcast from unregistering
			// the receiver again.
			synchronized (this) {
				if (context != null) {
					context.unregisterReceiver(this);
				}
				context = null;
			}
		}
	}
}
