package guru.core.analytics.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the SDK's preference files: [bind] gives a property stored under a key of the file
 * [name], read through [PreferenceCache].
 */
abstract class PreferenceHolder(context: Context, private val name: String) {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    protected fun getSharedPreferencesDirectly(): SharedPreferences = preferences

    /**
     * A property stored under [key] as the type of [default] (Boolean, Int, Long or String);
     * [default] when the key is absent. Writing null stores [default].
     */
    protected fun <T : Any, R : T?> bind(key: String, default: T): ReadWriteProperty<PreferenceHolder, R> =
        object : ReadWriteProperty<PreferenceHolder, R> {
            // The key carries the file name, so the same key in two files never shares one cached
            // value.
            private val cacheKey = "$name/$key"

            @Suppress("UNCHECKED_CAST")
            override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): R =
                (PreferenceCache.get(cacheKey) ?: read(key, default).also { PreferenceCache.put(cacheKey, it) }) as R

            override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: R) {
                // Null becomes default, so the file never holds null for a bound key.
                val stored: Any = value ?: default
                // The cache changes before the asynchronous apply, so a read right after sees the
                // new value.
                PreferenceCache.put(cacheKey, stored)
                preferences.edit().apply {
                    when (stored) {
                        is Boolean -> putBoolean(key, stored)
                        is Int -> putInt(key, stored)
                        is Long -> putLong(key, stored)
                        else -> putString(key, stored as String)
                    }
                }.apply()
            }
        }

    private fun read(key: String, default: Any): Any = when (default) {
        is Boolean -> preferences.getBoolean(key, default)
        is Int -> preferences.getInt(key, default)
        is Long -> preferences.getLong(key, default)
        else -> preferences.getString(key, default as String) ?: default
    }
}
