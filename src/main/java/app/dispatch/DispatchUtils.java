package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

import app.coroutines.DispatchFailedException;

public final class DispatchUtils {
	private DispatchUtils() {
	}

	public static void safeDispatch(CoroutineDispatcher dispatcher, CoroutineContext context, Runnable runnable) {
		try {
			dispatcher.dispatch(context, runnable);
		} catch (Throwable t) {
			throw new DispatchFailedException(t, dispatcher, context);
		}
	}
}
