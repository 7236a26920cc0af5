/*
 * Adapts an Android Handler to a coroutine dispatcher. Work is posted to the handler's looper
 * unless the caller is already on it. Delays become postDelayed callbacks, which the
 * continuation's cancellation removes.
 */
package app.coroutines;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

import app.task.TaskRunner;

/** Runs coroutines on a Handler's thread; delays resume through TaskRunner kind 23. */
public class HandlerDispatcher extends CoroutineDispatcher implements Delay {
	private final Handler handler;

	public HandlerDispatcher(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void dispatch(CoroutineContext context, Runnable block) {
		handler.post(block);
	}

	@Override
	public boolean isDispatchNeeded(CoroutineContext context) {
		// False when already on the handler's looper thread, letting the coroutine continue inline
		// instead of being reposted.
		return Looper.myLooper() != handler.getLooper();
	}

	@Override
	public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
		Runnable resume = new TaskRunner(23, this, continuation);
		// Capping at Long.MAX_VALUE / 2 keeps the handler's uptime-plus-delay sum from overflowing
		// for huge delays.
		handler.postDelayed(resume, Math.min(timeMillis, Long.MAX_VALUE / 2));
		// Removing the same runnable on cancellation stops a cancelled delay from later resuming
		// its continuation.
		continuation.invokeOnCancellation(cause -> {
			handler.removeCallbacks(resume);
			return Unit.INSTANCE;
		});
	}

	@Override
	public Object delay(long time, Continuation<? super Unit> continuation) {
		return Delay.DefaultImpls.delay(this, time, continuation);
	}

	@Override
	public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
		return Delay.DefaultImpls.invokeOnTimeout(this, timeMillis, block, context);
	}
}
