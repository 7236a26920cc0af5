package app.alog;

/** Process-wide ALog upload manager, created on first use. */
public final class AlogUploadManager {
	private static volatile AlogUploadManager instance;

	private AlogUploadManager() {
	}

	public static AlogUploadManager getInstance() {
		if (instance == null) {
			synchronized (AlogUploadManager.class) {
				if (instance == null) {
					instance = new AlogUploadManager();
				}
			}
		}
		return instance;
	}
}
