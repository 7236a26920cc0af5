package app.apimanager;

/** Applied to the listener of a ListenerContainer. */
public interface ListenerNotifier {
	void notifyListener(Object listener);
}
