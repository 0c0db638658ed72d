package flutter.guru.guru_applovin_flutter

import com.google.gson.Gson

/**
 * The plugin's one Gson, for the JSON that Dart passes as strings.
 */
object GsonUtil {
    /**
     * Gson instances are thread-safe, so callers on any thread can share this one.
     */
    val gson = Gson()
}
