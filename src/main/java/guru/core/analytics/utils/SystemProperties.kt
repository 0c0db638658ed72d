package guru.core.analytics.utils

/** Reads Android system properties (`setprop` values), which the SDK takes debug settings from. */
object SystemProperties {
    /** The property's value, or "" when it is unset or can't be read. */
    fun read(key: String): String = runCatching {
        // A hidden platform class reached by reflection; any failure gives "".
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    }.getOrNull() ?: ""
}
