package app.messaging;

import android.content.Context;

/** Messaging service state: the context it runs in. */
public class MessageService {
	public Context context;
}
