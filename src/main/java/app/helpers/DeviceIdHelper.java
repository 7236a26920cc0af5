/*
 * Supplies the vendor helper with the explicit intent, an action plus package and class, that it
 * binds.
 */
package app.helpers;

import android.content.Intent;

import app.vendor.VendorIdHelper;

/** Binds the OnePlus (HeyTap) id service. */
public class DeviceIdHelper extends VendorIdHelper {
	@Override
	protected Intent serviceIntent() {
		return new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
				.setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
	}
}
