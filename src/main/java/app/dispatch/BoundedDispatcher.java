package app.dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import app.task.TaskRunner;

/**
 * Runs at most parallelism tasks at a time on dispatcher. Each worker is a TaskRunner of kind 25
 * that drains the queue.
 */
public class BoundedDispatcher extends CoroutineDispatcher {
	public static final AtomicIntegerFieldUpdater<BoundedDispatcher> RUNNING_WORKERS =
			AtomicIntegerFieldUpdater.newUpdater(BoundedDispatcher.class, "runningWorkers");

	public final CoroutineDispatcher dispatcher;
	public final Object workerLock = new Object();
	private final int parallelism;
	private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
	private volatile int runningWorkers;

	public BoundedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
		this.dispatcher = dispatcher;
		this.parallelism = parallelism;
	}

	@Override
	public void dispatch(CoroutineContext context, Runnable block) {
		queue.add(block);
		synchronized (workerLock) {
			if (RUNNING_WORKERS.get(this) >= parallelism) {
				return;
			}
			RUNNING_WORKERS.incrementAndGet(this);
		}
		Runnable task = obtainNextTask();
		if (task != null) {
			DispatchedContinuationKt.safeDispatch(dispatcher, this, new TaskRunner(25, task, this));
		}
	}

	/** The next queued task; when none is left the worker is given up and null is returned. */
	public Runnable obtainNextTask() {
		while (true) {
			Runnable task = queue.poll();
			if (task != null) {
				return task;
			}
			synchronized (workerLock) {
				RUNNING_WORKERS.decrementAndGet(this);
				if (queue.isEmpty()) {
					return null;
				}
				RUNNING_WORKERS.incrementAndGet(this);
			}
		}
	}
}
