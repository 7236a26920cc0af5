/*
 * Makes one raw binder call as soon as a vendor id service connects. The kind chooses the
 * interface token, arguments and transaction code. The string reply, or null, goes to the
 * callback, and then the connection unbinds. The context comes from the owning VendorIdHelper.
 * Kinds 3 and 4 read the package from it, so without an owner they fail and deliver null.
 */
package app.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;

import java.security.MessageDigest;

import app.identifier.IdentifierCallback;
import app.vendor.VendorIdHelper;

/**
 * Reads the OAID from a bound vendor service and delivers it (null on any failure) to callback.
 * Kind 3: the OnePlus/HeyTap service, 4: the Coolpad service, no-arg: the Samsung service. A
 * connection owned by a helper unbinds from the helper's context afterwards.
 */
public class OaidServiceConnection implements ServiceConnection {
	private final Object owner;
	private final int kind;
	public IdentifierCallback callback;

	public OaidServiceConnection() {
		this(null, 0);
	}

	public OaidServiceConnection(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Context context = owner == null ? null : ((VendorIdHelper)owner).context;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String id = null;
		try {
			// Transaction code is 1 unless kind 4 switches it to 2.
			int code = 1;
			if (kind == 3) {
				data.writeInterfaceToken("com.heytap.openid.IOpenID");
				data.writeString(context.getPackageName());
				// The caller identifies itself by package name and the hex SHA-1 of its first
				// signing certificate.
				data.writeString(signatureSha1(context));
				data.writeString("OUID");
			} else if (kind == 4) {
				data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
				data.writeString(context.getPackageName());
				code = 2;
			} else {
				data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
			}
			binder.transact(code, data, reply, 0);
			reply.readException();
			id = reply.readString();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		if (callback != null) {
			callback.deliver(id);
		}
		// Only an owned connection unbinds here; a no-arg connection has no context to unbind
		// from.
		if (context != null) {
			context.unbindService(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private static String signatureSha1(Context context) throws Exception {
		byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		StringBuilder sb = new StringBuilder();
		// Each digest byte becomes two lowercase hex digits, so SHA-1's 20 bytes give 40
		// characters.
		for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
