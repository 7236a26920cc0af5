package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {
	private FutureUtils() {
	}

	/** Gets the value of a done future, ignoring interrupts; throws as Future.get does. */
	public static Object getDoneValue(Future future) throws ExecutionException {
		if (!future.isDone()) {
			throw new IllegalStateException("Future was expected to be done: " + future);
		}
		boolean interrupted = false;
		try {
			while (true) {
				try {
					return future.get();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
