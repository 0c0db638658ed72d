package app.guru.guru_platform_data.log

import android.util.Log

/** The plugin's log, on logcat. */
object Logger {
    /**
     * Always logs, in debuggable and release builds alike; there is no switch.
     */
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
