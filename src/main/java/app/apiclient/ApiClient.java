package app.apiclient;

import java.util.Set;

import app.serviceinternal.AccountAccessor;

/** A client of a connectable service, handed in by its caller. */
public interface ApiClient {
	boolean requiresSignIn();

	void getRemoteService(AccountAccessor accessor, Set scopes);

	Set getSignInScopes();

	void disconnect(String reason);

	void disconnect();
}
