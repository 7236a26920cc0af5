/*
 * Pairs the sign-in connection status with the account-resolution result.
 */
package app.signin;

import app.availability.ConnectionStatus;
import app.serviceinternal.ResolveAccountResult;

public class SignInResult {
	public ConnectionStatus status;
	public ResolveAccountResult resolveResult;
}
