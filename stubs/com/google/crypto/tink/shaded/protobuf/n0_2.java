// Stand-in for an obfuscated SDK class (no published library has it): only the members this
// project reads, settable.
package com.google.crypto.tink.shaded.protobuf;

public class n0_2 {

	/** The five query parameter names that upload URLs keep. */
	public static String[] m = {"tt_data", "device_id", "device_platform", "channel", "version_code"};
}
