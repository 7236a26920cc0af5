package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** A dispatcher failed to dispatch or to tell whether dispatch is needed. */
public class DispatchFailedException extends RuntimeException {
	public DispatchFailedException(Throwable cause, CoroutineDispatcher dispatcher, CoroutineContext context) {
		super("Coroutine dispatcher " + dispatcher + " threw an exception, context = " + context, cause);
	}
}
