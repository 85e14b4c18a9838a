package pritania.kotlin.netlibrary.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Facts about the installed app.
 */
object SystemInfo {
    /** versionName of this package, or "" if the package manager does not know it. */
    @JvmStatic
    fun getVersionName(context: Context): String {
        return try {
            // versionName can be null when the manifest sets none; that case also gives "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
