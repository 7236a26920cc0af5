package app.taskapi;

/** Thrown by SimpleTask.getResult for a failed task; the cause is the task's exception. */
public class TaskExecutionException extends RuntimeException {
	public TaskExecutionException(Throwable cause) {
		super(cause);
	}
}
