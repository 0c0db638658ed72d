/*
 * Reads device and app facts for the SDK, each in one call on the given Context. Window size goes
 * through realMetrics, which gives null when no WindowManager is reachable.
 */
package guru.core.analytics.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.TimeZone

/** What the SDK reads from the device and the app. */
object AndroidUtils {
    /**
     * From API 28 the platform gives the name directly. Before that, it is the running process
     * whose pid is this one, or null when none matches.
     */
    fun getProcessName(context: Context): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }?.processName
        }

    /**
     * The version comes from the manifest and can be null.
     */
    fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** The default time zone's offset from UTC now, in milliseconds. */
    fun getZoneOffset(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis())

    /** "tablet" from a smallest width of 600 dp, else "phone". */
    fun getDeviceType(context: Context): String =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    fun getWindowHeight(context: Context): Int? = realMetrics(context)?.heightPixels

    fun getWindowWidth(context: Context): Int? = realMetrics(context)?.widthPixels

    /**
     * Real metrics cover the whole display, system bars included.
     */
    @Suppress("DEPRECATION")
    private fun realMetrics(context: Context): DisplayMetrics? =
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let { wm ->
            DisplayMetrics().also { wm.defaultDisplay.getRealMetrics(it) }
        }
}
