package guru.core.analytics.utils

import com.google.gson.Gson

/** The one Gson of the SDK. */
object GsonUtil {
    /**
     * Gson is thread-safe, so all threads share this one.
     */
    val gson = Gson()
}
