package app.coroutines;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;

/** A waiting continuation that is resumed in place on its own dispatcher. */
public class ResumableContinuation {
	private final CancellableContinuation<? super Unit> continuation;

	public ResumableContinuation(CancellableContinuation<? super Unit> continuation) {
		this.continuation = continuation;
	}

	public void resumeUndispatched(CoroutineDispatcher dispatcher, Unit value) {
		continuation.resumeUndispatched(dispatcher, value);
	}
}
