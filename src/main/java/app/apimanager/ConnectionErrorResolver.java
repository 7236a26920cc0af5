package app.apimanager;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicReference;

import app.availability.AvailabilityChecker;

/**
 * Resolves connection failures for the host (an Activity that is a LifecycleHost). A
 * cancelled dialog hands the pending failure to the manager.
 */
public class ConnectionErrorResolver implements DialogInterface.OnCancelListener {
	public boolean started;
	public Object host;
	public AvailabilityChecker availability = new AvailabilityChecker();
	public ApiManager manager;
	public final AtomicReference<FailedConnection> pendingFailure = new AtomicReference<>();

	public Activity getActivity() {
		return (Activity)host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FailedConnection failed = pendingFailure.getAndSet(null);
		if (failed != null) {
			manager.handleFailure(failed.result, failed.clientId);
		}
	}
}
