/*
 * Every completion path goes through the synchronized complete, which writes value only while it
 * is null and wakes blocked getters. Both get variants wait on the same monitor, then unpack value
 * through done.
 */
package app.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.concurrent.FailureAccessibleFuture;

/**
 * A future completed once by set, setException or cancel. value is null while pending, then holds
 * the result (NULL for a null result) or a FailureValue.
 */
public abstract class BaseFuture<V> extends FailureAccessibleFuture implements Future<V> {
	private static final Object NULL = new Object();

	public volatile Object value;

	public boolean set(V v) {
		return complete(v == null ? NULL : v);
	}

	public boolean setException(Throwable t) {
		return complete(new FailureValue(t));
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// mayInterruptIfRunning is not consulted; cancelling only stores a CancellationException
		// failure.
		return complete(new FailureValue(new CancellationException("Future.cancel() was called.")));
	}

	private synchronized boolean complete(Object v) {
		// First completion wins: any later set, setException or cancel returns false and leaves
		// value as it was.
		if (value != null) {
			return false;
		}
		value = v;
		notifyAll();
		return true;
	}

	@Override
	public boolean isCancelled() {
		Object v = value;
		return v instanceof FailureValue && ((FailureValue)v).exception instanceof CancellationException;
	}

	@Override
	public boolean isDone() {
		return value != null;
	}

	@Override
	public synchronized V get() throws InterruptedException, ExecutionException {
		// Looping rechecks value after spurious wakeups; an interrupt while waiting throws
		// InterruptedException.
		while (value == null) {
			wait();
		}
		return done();
	}

	@Override
	public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// The deadline is absolute, so for get(2, SECONDS) a wakeup after 0.5 s leaves 1.5e9 ns
		// for the next wait.
		long end = System.nanoTime() + unit.toNanos(timeout);
		for (long left; value == null; ) {
			// A zero or negative timeout throws TimeoutException at once if the future is still
			// pending.
			if ((left = end - System.nanoTime()) <= 0) {
				throw new TimeoutException();
			}
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return done();
	}

	@SuppressWarnings("unchecked")
	private V done() throws ExecutionException {
		Object v = value;
		if (v instanceof FailureValue) {
			Throwable t = ((FailureValue)v).exception;
			// A cancellation is thrown as its own CancellationException; any other failure is
			// wrapped in ExecutionException.
			if (isCancelled()) {
				throw (CancellationException)t;
			}
			throw new ExecutionException(t);
		}
		return v == NULL ? null : (V)v;
	}
}
