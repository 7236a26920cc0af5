package app.components;

/** Holds the DataHolder whose value lists the download ids to resume. */
public class RetryContext {
	public Object holder;
}
