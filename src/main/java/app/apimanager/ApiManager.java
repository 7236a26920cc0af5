package app.apimanager;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.availability.ConnectionStatus;

/** Keeps the registered clients by api key and hands failures to its handler as message 5. */
public class ApiManager {
	public final Map<Object, ClientConnection> clients = new ConcurrentHashMap<>();
	public final Handler handler;

	public ApiManager(Handler handler) {
		this.handler = handler;
	}

	public void handleFailure(ConnectionStatus status, int clientId) {
		handler.sendMessage(handler.obtainMessage(5, clientId, 0, status));
	}
}
