/*
 * Builds a read-only map of extra query parameters: new_user_mode is always "1", and
 * first_install_time holds the app's first install time in milliseconds when the package manager
 * can report it.
 */
package newuser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Extra query parameters sent in new-user mode, built once from the context. */
public class NewUserParams {

	public static NewUserParams instance;

	public final Map<String, String> params;

	public NewUserParams(Context context) {
		Map<String, String> map = new HashMap<>();
		map.put("new_user_mode", "1");
		// A failed package lookup is swallowed, so the map then holds only new_user_mode.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			map.put("first_install_time", String.valueOf(info.firstInstallTime));
		} catch (Exception ignore) {
		}
		params = Collections.unmodifiableMap(map);
	}
}
