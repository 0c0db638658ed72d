package flutter.guru.guru_applovin_flutter.log

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * The plugin's log on android.util.Log. Warnings and errors always go out; debug and info lines
 * only until initialize finds the app is not debuggable.
 */
object Logger {
    /**
     * True until initialize runs, so lines logged before it always show.
     */
    private var verbose = true

    fun initialize(context: Context) {
        // Infix `and` binds tighter than `!=`, so this tests only the debuggable bit.
        verbose = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun d(tag: String, msg: String) {
        if (verbose) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (verbose) Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
