package app.availability;

import java.util.ArrayList;
import java.util.List;

import model.DownloadModel;

/** Queues download models for the download engine. */
public class DownloadDispatcher {
	public final List<DownloadModel> queue = new ArrayList<>();

	public static void dispatch(DownloadDispatcher dispatcher, DownloadModel model) throws Exception {
		synchronized (dispatcher.queue) {
			dispatcher.queue.add(model);
		}
	}
}
