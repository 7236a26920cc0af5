package app.taskapi;

/**
 * A registered task listener and the TaskRunner kind it was added as: 12 complete, 13 failure,
 * 14 success; listener is set to null to remove it.
 */
public class ListenerEntry {
	public final Object lock = new Object();
	public Object listener;
	public final int kind;

	public ListenerEntry(Object listener, int kind) {
		this.listener = listener;
		this.kind = kind;
	}
}
