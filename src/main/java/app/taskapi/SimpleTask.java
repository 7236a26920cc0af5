/*
 * Single-assignment task. setResult or setException records the outcome under lock, then flushes
 * the listener queue on the completing thread.
 */
package app.taskapi;

import java.util.concurrent.CancellationException;

/** A task completed once, by a result, an exception or cancellation; then its listeners run. */
public class SimpleTask extends tasks.TaskResult<Object> {
	public final Object lock = new Object();
	public boolean complete;
	public boolean canceled;
	public Exception exception;
	private Object result;
	public final ListenerQueue listenerQueue = new ListenerQueue();

	public void setResult(Object value) {
		synchronized (lock) {
			// A second completion throws IllegalStateException instead of overwriting the first
			// outcome.
			if (complete) {
				throw new IllegalStateException("Task is already complete");
			}
			complete = true;
			result = value;
		}
		// Flushing after the lock is released keeps listener code from running while lock is held.
		listenerQueue.flush(this);
	}

	public void setException(Exception e) {
		synchronized (lock) {
			if (complete) {
				throw new IllegalStateException("Task is already complete");
			}
			complete = true;
			exception = e;
		}
		listenerQueue.flush(this);
	}

	@Override
	public boolean isSuccessful() {
		synchronized (lock) {
			// Successful only when complete, not canceled and with no exception recorded.
			return complete && !canceled && exception == null;
		}
	}

	/** The result; a failed task throws TaskExecutionException, a cancelled one CancellationException. */
	@Override
	public Object getResult() {
		synchronized (lock) {
			if (!complete) {
				throw new IllegalStateException("Task is not yet complete");
			}
			if (canceled) {
				throw new CancellationException("Task is already canceled.");
			}
			if (exception != null) {
				throw new TaskExecutionException(exception);
			}
			return result;
		}
	}
}
