package app.helpers;

import app.callbacks.CallbackAdapter;
import model.DownloadModel;
import app.task.TaskRunner;

/**
 * Kind 4: reports a delayed app-link result for a kind-22 TaskRunner (payload = model, target =
 * CallbackAdapter).
 */
public class DeferredCallback {
	private final Object owner;
	private final int kind;

	public DeferredCallback(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	public void onChecked(boolean opened) {
		if (kind == 4) {
			TaskRunner runner = (TaskRunner)owner;
			((DownloadModel)runner.payload).appLinkOpened = opened;
			((CallbackAdapter)runner.target).onResult(opened);
		}
	}
}
