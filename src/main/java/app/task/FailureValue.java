package app.task;

/** The value of a BaseFuture that failed or was cancelled. */
public final class FailureValue {
	public final Throwable exception;

	public FailureValue(Throwable exception) {
		this.exception = exception;
	}
}
