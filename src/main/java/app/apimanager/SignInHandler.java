package app.apimanager;

import java.util.Set;

import app.apiclient.ApiClient;

/** Sign-in state: whom to tell, the scopes asked for and the sign-in client. */
public class SignInHandler {
	public ConnectionCallbackHandler callbackHandler;
	public Set requiredScopes;
	public ApiClient signInClient;
}
