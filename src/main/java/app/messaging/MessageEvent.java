package app.messaging;

/** A received message and its topic. */
public class MessageEvent {
	public String topic;
}
