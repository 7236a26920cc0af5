package app.observer;

import java.io.File;

import android.os.FileObserver;

/** Tells the listener about each file created in the watched log directory. */
public class LogFileObserver extends FileObserver {
	private final com.apm.insight.d listener;
	private final String dir;

	public LogFileObserver(String path, com.apm.insight.d listener, String dir) {
		super(path, CREATE);
		this.listener = listener;
		this.dir = dir;
	}

	@Override
	public void onEvent(int event, String name) {
		if (name != null) {
			listener.a(new File(dir, name).getAbsolutePath());
		}
	}
}
