package guru.core.analytics.impl

import android.os.SystemClock
import timber.log.Timber

/** Records when the SDK reaches a named milestone (SDK_INIT, SDK_INIT_COMPLETED), in its log. */
internal object AnchorAt {
    /**
     * Time since boot, deep sleep included; returned so callers can measure spans.
     */
    fun recordAt(anchor: String): Long = SystemClock.elapsedRealtime().also {
        Timber.tag("AnchorAt").i("$anchor at ${it}ms")
    }
}
