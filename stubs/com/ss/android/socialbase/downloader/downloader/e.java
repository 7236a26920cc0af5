// Stand-in for the downloader facade: the stored download infos by id, the ones it was asked
// to resume, and the download models it was asked to start.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ss.android.socialbase.downloader.e.dl;

public class e {
	private static final e INSTANCE = new e();
	private final Map<Integer, dl> infos = new ConcurrentHashMap<>();
	public final List<dl> resumed = new CopyOnWriteArrayList<>();
	public List<Object> started = new CopyOnWriteArrayList<>();

	public static e g(Context context) {
		return INSTANCE;
	}

	public void z(int id, dl info) {
		infos.put(id, info);
	}

	public dl gz(int id) {
		return infos.get(id);
	}

	public void resume(dl info, boolean autoResume, int reason) {
		resumed.add(info);
	}

	public void start(Object model) {
		started.add(model);
	}
}
