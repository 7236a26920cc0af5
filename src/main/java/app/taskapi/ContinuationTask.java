package app.taskapi;

/** A continuation and the dependent task that its result (or exception) completes. */
public class ContinuationTask {
	public interface Continuation {
		Object then(SimpleTask antecedent) throws Exception;
	}

	public final Continuation continuation;
	public final SimpleTask task = new SimpleTask();

	public ContinuationTask(Continuation continuation) {
		this.continuation = continuation;
	}
}
