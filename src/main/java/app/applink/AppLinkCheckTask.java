package app.applink;

import model.DownloadModel;
import app.helpers.DeferredCallback;

/** Waits for the app to return to the foreground after an app link and then reports it opened. */
public class AppLinkCheckTask implements com.ss.android.socialbase.downloader.z.z_2.AppStateListener {
	private final DeferredCallback callback;
	private boolean reported;

	public AppLinkCheckTask(DownloadModel model, long startTime, DeferredCallback callback) {
		this.callback = callback;
	}

	@Override
	public synchronized void onAppForeground() {
		if (!reported) {
			reported = true;
			callback.onChecked(true);
		}
	}
}
