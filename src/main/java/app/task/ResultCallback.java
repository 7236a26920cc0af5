package app.task;

/** Receives the outcome of a future once it is done (TaskRunner kind 0). */
public interface ResultCallback {
	void onSuccess(Object value);

	void onFailure(Throwable t);
}
