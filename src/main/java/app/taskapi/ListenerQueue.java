package app.taskapi;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskRunner;

/**
 * Listeners and continuations of one task, run once it completes: a ContinuationTask as
 * TaskRunner kind 11, a ListenerEntry as the kind it was added for: 12 (complete), 13 (failure,
 * only when the task failed) or 14 (success, only when it succeeded).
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
				int added = ((ListenerEntry)entry).kind;
				if (added == 12 || added == 13 && task.exception != null || added == 14 && task.isSuccessful()) {
					kind = added;
				}
			}
			if (kind != 0) {
				new TaskRunner(kind, task, entry).run();
			}
		}
	}
}
