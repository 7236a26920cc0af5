/*
 * Builds one shared instance lazily under the class lock. Every later call returns it unchanged.
 */
package app.topics;

import android.content.Context;

/** One topic manager per application. */
public final class TopicManager {
	private static TopicManager instance;

	public final Context context;

	private TopicManager(Context context) {
		this.context = context;
	}

	public static synchronized TopicManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's. Contexts passed by later callers
			// are ignored.
			instance = new TopicManager(context.getApplicationContext());
		}
		return instance;
	}
}
