/*
 * Carries a connection status and the binder of the resolved account accessor.
 */
package app.serviceinternal;

import android.os.IBinder;

import app.availability.ConnectionStatus;

public class ResolveAccountResult {
	public ConnectionStatus status;
	public IBinder accessorBinder;
}
