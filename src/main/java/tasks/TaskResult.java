package tasks;

/** The outcome of a completed task. */
public abstract class TaskResult<T> {
	/** True when the task completed without being canceled and without an exception. */
	public abstract boolean isSuccessful();

	/** The value the task completed with. */
	public abstract T getResult();
}
