package app.taskapi;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskRunner;

/**
 * Listeners and continuations of one task, run once it completes: a ContinuationTask as
 * TaskRunner kind 11, a ListenerEntry as kind 12 (complete), 13 (failure) or 14 (success).
 */
public class ListenerQueue {
	private final List<Object> entries = new ArrayList<>();

	public synchronized void add(Object entry) {
		entries.add(entry);
	}

	public void flush(SimpleTask task) {
		List<Object> pending;
		synchronized (this) {
			pending = new ArrayList<>(entries);
			entries.clear();
		}
		for (Object entry : pending) {
			int kind = 0;
			if (entry instanceof ContinuationTask) {
				kind = 11;
			} else {
				Object listener = ((ListenerEntry)entry).listener;
				if (listener instanceof tasks.CompleteListener) {
					kind = 12;
				} else if (listener instanceof tasks.FailureListener && task.exception != null) {
					kind = 13;
				} else if (listener instanceof tasks.SuccessListener && task.isSuccessful()) {
					kind = 14;
				}
			}
			if (kind != 0) {
				new TaskRunner(kind, task, entry).run();
			}
		}
	}
}
