/*
 * An immutable pair of code and resolution, passed to failure handlers such as
 * ApiManager.handleFailure.
 */
package app.availability;

import android.app.PendingIntent;

/** A connection result code (0 = success) with an optional resolution. */
public class ConnectionStatus {
	public final int statusCode;
	public final PendingIntent resolution;

	/**
	 * Without a resolution the PendingIntent is null.
	 */
	public ConnectionStatus(int statusCode) {
		this(statusCode, null);
	}

	public ConnectionStatus(int statusCode, PendingIntent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		return "ConnectionStatus{statusCode=" + statusCode + ", resolution=" + resolution + "}";
	}
}
