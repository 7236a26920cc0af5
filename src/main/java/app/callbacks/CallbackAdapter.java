package app.callbacks;

import android.app.Dialog;
import android.os.Handler;

import java.util.function.Consumer;

import app.apimanager.ConnectionErrorResolver;
import app.task.TaskRunner;

/**
 * Kind 4 (first = the kind-7 TaskRunner, second = its dialog): once the services package is
 * added, clears the resolver's failure, sends message 3 and dismisses the dialog. onResult hands
 * an app-link result to first when it is a Consumer.
 */
public class CallbackAdapter implements Runnable {
	private final int kind;
	private final Object first;
	private final Object second;

	public CallbackAdapter(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public void run() {
		if (kind == 4) {
			ConnectionErrorResolver resolver = (ConnectionErrorResolver)((TaskRunner)first).target;
			resolver.pendingFailure.set(null);
			Handler handler = resolver.manager.handler;
			handler.sendMessage(handler.obtainMessage(3));
			if (((Dialog)second).isShowing()) {
				((Dialog)second).dismiss();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void onResult(boolean opened) {
		if (first instanceof Consumer) {
			((Consumer<Boolean>)first).accept(opened);
		}
	}
}
