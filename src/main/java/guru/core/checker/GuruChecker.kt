package guru.core.checker

import android.content.Context
import android.content.pm.PackageManager

/** Checks on the device the app runs on. */
object GuruChecker {
    /** Whether the app [packageName] is installed. */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // Throws NameNotFoundException when the package is absent or hidden by package visibility.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
