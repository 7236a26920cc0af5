package app.serviceinternal;

import android.os.Binder;
import android.os.IBinder;

/** Local side of an account accessor: found in-process by queryLocalInterface. */
public abstract class AccountAccessorStub extends Binder implements AccountAccessor {
	/** Transaction code of the account request. */
	public static int typeCode = IBinder.FIRST_CALL_TRANSACTION + 1;

	public AccountAccessorStub() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
