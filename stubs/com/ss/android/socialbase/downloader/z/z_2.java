// Stand-in for the downloader's app-state tracker: whether the app is in the foreground, and the
// listeners told when it comes back to the foreground.
package com.ss.android.socialbase.downloader.z;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class z_2 {
	public interface AppStateListener {
		void onAppForeground();
	}

	private static final z_2 INSTANCE = new z_2();
	private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean foreground;

	public static z_2 z() {
		return INSTANCE;
	}

	public boolean g() {
		return foreground;
	}

	public void z(AppStateListener listener) {
		listeners.add(listener);
	}

	public void setForeground(boolean value) {
		boolean cameBack = value && !foreground;
		foreground = value;
		if (cameBack) {
			for (AppStateListener listener : listeners) {
				listener.onAppForeground();
			}
		}
	}
}
