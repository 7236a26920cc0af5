package app.account;

import android.accounts.AccountManager;

import java.util.HashMap;
import java.util.Map;

/** Buffers account user data until it can be written to an account (TaskRunner kind 28). */
public class AccountDataStore {
	public final Map<String, String> pendingUserData = new HashMap<>();
	public AccountManager accountManager;
}
