package app.oaid;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import app.identifier.IdentifierCallback;
import device.risk.DeviceRiskDetector;

/** OAID entry point: the callback that gets the id and the ROM family checks. */
public class OaidProvider {
	public IdentifierCallback callback;

	/** Huawei and Honor ROMs, known by maker or by an EMUI version. */
	public static boolean isVendorRom() {
		String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
		return "HUAWEI".equals(manufacturer) || "HONOR".equals(manufacturer)
				|| !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
	}

	/** Coolpad ROMs. */
	public static boolean isAlternateVendorRom() {
		return "COOLPAD".equals(Build.MANUFACTURER.toUpperCase(Locale.ROOT));
	}

	/** The system property, or null when it is blank or can't be read. */
	public static String getSystemProperty(String key) {
		return DeviceRiskDetector.Companion.getSystemProperty(key);
	}
}
