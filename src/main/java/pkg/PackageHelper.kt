package pkg

import android.content.Context
import android.content.pm.PackageInfo

object PackageHelper {
    /** The installed version name of the app, or null when it can't be read. */
    fun getManifestVersionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    /** Throws NameNotFoundException when the package is not installed. */
    fun getPackageInfo(context: Context, flags: Int, packageName: String): PackageInfo {
        return context.packageManager.getPackageInfo(packageName, flags)
    }
}
