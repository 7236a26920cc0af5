package tasks;

/** Called when a task completes, whatever its outcome. */
public interface CompleteListener<T> {
	void onComplete(TaskResult<T> task);
}
