package app.apimanager;

import app.availability.ConnectionStatus;

/** One registered client; its failures go to the manager under its id. */
public class ClientConnection {
	public final ApiManager manager;
	public final int clientId;

	public ClientConnection(ApiManager manager, int clientId) {
		this.manager = manager;
		this.clientId = clientId;
	}

	public void handleConnectionFailure(ConnectionStatus status, Exception e) {
		manager.handleFailure(status, clientId);
	}
}
