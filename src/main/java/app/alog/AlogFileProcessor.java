package app.alog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.insight.AlogProcessCallback;

public final class AlogFileProcessor {
	private AlogFileProcessor() {
	}

	/**
	 * Collects the log files of a directory (a File or a path), oldest first, and hands them to the
	 * callback. A missing directory gives an empty list.
	 */
	public static void process(Object input, AlogProcessCallback callback) {
		File dir = input instanceof File ? (File)input : new File(String.valueOf(input));
		File[] found = dir.listFiles(File::isFile);
		List<File> files = new ArrayList<>();
		if (found != null) {
			Arrays.sort(found, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
			files.addAll(Arrays.asList(found));
		}
		callback.onProcessed(files);
	}
}
