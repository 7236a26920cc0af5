package app.serviceinternal;

import android.os.IInterface;

/** Binder interface of the account accessor. */
public interface AccountAccessor extends IInterface {
	String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";
}
