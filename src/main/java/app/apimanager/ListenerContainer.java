package app.apimanager;

/** Holds a listener until it is cleared. */
public class ListenerContainer {
	public Object listener;
}
