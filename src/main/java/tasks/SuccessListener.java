package tasks;

/** Called with the result of a task that succeeded. */
public interface SuccessListener<T> {
	void onSuccess(T o);
}
