package app.taskapi;

/** A registered task listener; listener is set to null to remove it. */
public class ListenerEntry {
	public final Object lock = new Object();
	public Object listener;

	public ListenerEntry(Object listener) {
		this.listener = listener;
	}
}
