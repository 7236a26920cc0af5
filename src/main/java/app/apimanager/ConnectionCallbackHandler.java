/*
 * Holds one client's connect state; reportFailure forwards a status to the ClientConnection the
 * manager keeps under apiKey.
 */
package app.apimanager;

import java.util.Set;

import app.apiclient.ApiClient;
import app.availability.ConnectionStatus;
import app.serviceinternal.AccountAccessor;

/** Connect and sign-in state of one client (TaskRunner kinds 4 and 6). */
public class ConnectionCallbackHandler {
	public ApiClient client;
	public ApiManager manager;
	public Object apiKey;
	public boolean connected;
	public AccountAccessor accountAccessor;
	public Set scopes;

	public void reportFailure(ConnectionStatus status) {
		ClientConnection connection = manager.clients.get(apiKey);
		// With no connection under apiKey the failure is dropped.
		if (connection != null) {
			connection.handleConnectionFailure(status, null);
		}
	}
}
