/*
 * Starts each model on the downloader obtained with DownloadGlobal's context.
 */
package app.availability;

import app.download.DownloadGlobal;
import com.ss.android.socialbase.downloader.downloader.e;
import model.DownloadModel;

/** Hands download models to the download engine. */
public class DownloadDispatcher {
	public static void dispatch(DownloadDispatcher dispatcher, DownloadModel model) throws Exception {
		// Any exception from the start goes to the caller.
		e.g(DownloadGlobal.getContext()).start(model);
	}
}
