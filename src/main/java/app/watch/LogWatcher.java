package app.watch;

import android.os.FileObserver;

/** Holds the one active log-directory observer. */
public final class LogWatcher {
	public static FileObserver observer;

	private LogWatcher() {
	}
}
