/*
 * Holds one model and dispatcher; start runs the kind-19 TaskRunner synchronously on the caller's
 * thread, not on a pool.
 */
package app.download;

import app.availability.DownloadDispatcher;
import model.DownloadModel;
import app.task.TaskRunner;

/** Starts one download job: dispatches its model (TaskRunner kind 19). */
public class DownloadStarter {
	private final DownloadDispatcher dispatcher;
	private final DownloadModel model;

	public DownloadStarter(DownloadDispatcher dispatcher, DownloadModel model) {
		this.dispatcher = dispatcher;
		this.model = model;
	}

	public void start() {
		new TaskRunner(19, model, dispatcher).run();
	}
}
