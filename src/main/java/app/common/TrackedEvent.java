package app.common;

/** An event that is uploaded. */
public class TrackedEvent extends BaseEvent {
}
