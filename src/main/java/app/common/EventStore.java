/*
 * Keeps pending events in a list; delete removes every equal element while holding the store's
 * monitor.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

/** Events waiting for upload. */
public class EventStore {
	public final List<BaseEvent> events = new ArrayList<>();

	public synchronized void delete(List deleted) {
		events.removeAll(deleted);
	}
}
