package app.serviceinternal;

import android.os.IBinder;

/** An account accessor in another process, reached through its binder. */
public class AccountAccessorProxy implements AccountAccessor {
	private final IBinder binder;

	public AccountAccessorProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}
}
