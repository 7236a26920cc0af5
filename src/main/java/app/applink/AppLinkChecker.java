package app.applink;

import android.os.Handler;
import android.os.Looper;

import model.DownloadModel;
import app.downloadutil.DownloadUtils;

/** Follow-up checks of an app link: the foreground state is read once a second, count times. */
public final class AppLinkChecker {
	/** Checks still to run. */
	public static int checkState;

	private AppLinkChecker() {
	}

	public static void scheduleCheck(DownloadModel model, int count) {
		checkState = count;
		Handler handler = new Handler(Looper.getMainLooper());
		for (int i = 1; i <= count; i++) {
			handler.postDelayed(() -> {
				checkState--;
				if (!model.appLinkOpened) {
					DownloadUtils.refreshForegroundState();
				}
			}, i * 1000L);
		}
	}
}
