/*
 * Static download helpers: a file's MD5 as hex, the settings for a model, and pushing this
 * process's foreground state from ActivityManager.
 */
package app.downloadutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import app.download.DownloadGlobal;
import model.DownloadModel;
import settings.DownloadSettings;

public final class DownloadUtils {
	private DownloadUtils() {
	}

	/** Hex MD5 of the file, or "" when it can't be read. */
	public static String getMd5(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream, which ends the loop; each chunk feeds only the n
			// bytes actually read.
			for (int n; (n = in.read(buf)) > 0; ) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Two lowercase hex digits per byte, so the 16-byte MD5 digest yields a
				// 32-character string.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static DownloadSettings getSettings(DownloadModel model) {
		return DownloadSettings.forModel(model);
	}

	/** Reads whether this process is in the foreground and tells the app-state tracker. */
	public static void refreshForegroundState() {
		ActivityManager am = (ActivityManager)DownloadGlobal.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		boolean foreground = false;
		// getRunningAppProcesses may return null; then foreground stays false.
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					// Only exactly IMPORTANCE_FOREGROUND counts; visible or service importance
					// reports false.
					foreground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		com.ss.android.socialbase.downloader.z.z_2.z().setForeground(foreground);
	}
}
