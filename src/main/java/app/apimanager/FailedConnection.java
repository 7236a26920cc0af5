/*
 * A failed status plus its client id, held as a resolver's pending failure until it is passed to
 * the manager.
 */
package app.apimanager;

import app.availability.ConnectionStatus;

public class FailedConnection {
	public final ConnectionStatus result;
	public final int clientId;

	public FailedConnection(ConnectionStatus result, int clientId) {
		this.result = result;
		this.clientId = clientId;
	}
}
