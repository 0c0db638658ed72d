package guru.core.analytics.data.store

import android.content.Context
import guru.core.analytics.data.local.PreferencesManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty

/**
 * What travels with every event besides its own values: the ids (kept in the preferences once
 * [initialize] has run), the screen and the user properties (in memory).
 */
internal object EventInfoStore {
    /** This process's session: the DAO tells this run's uploading rows from stale ones by it. */
    val SESSION: String = UUID.randomUUID().toString()

    /**
     * Null until initialize; ids set before that live in memory only.
     */
    private var preferences: PreferencesManager? = null
    private val properties = ConcurrentHashMap<String, String>()
    /**
     * Each id delegate registers itself here, so initialize can load them all.
     */
    private val ids = mutableListOf<StoredId>()

    var adId by id(PreferencesManager::adId)
    var adjustId by id(PreferencesManager::adjustId)
    var deviceId by id(PreferencesManager::deviceId)
    var firebaseId by id(PreferencesManager::firebaseId)
    var uid by id(PreferencesManager::userId)
    var screen = ""

    /** Loads the stored ids (an id set before this wins and is stored). */
    fun initialize(context: Context) {
        val stored = PreferencesManager.getInstance(context)
        preferences = stored
        ids.forEach { it.load(stored) }
    }

    /**
     * A copy, so callers see a snapshot that later setProperty calls don't change.
     */
    fun getProperties(): Map<String, String> = HashMap(properties)

    fun setProperty(key: String, value: String) {
        properties[key] = value
    }

    fun removeProperties(keys: Set<String>) {
        properties.keys.removeAll(keys)
    }

    private fun id(preference: KMutableProperty1<PreferencesManager, String?>) = StoredId(preference).also { ids += it }

    /** An id in memory, written to [preference] too once the preferences are there. */
    private class StoredId(private val preference: KMutableProperty1<PreferencesManager, String?>) :
        ReadWriteProperty<Any?, String> {
        private var value = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>) = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            this.value = value
            // Before initialize only memory holds the value; load writes it later.
            preferences?.let { preference.set(it, value) }
        }

        fun load(stored: PreferencesManager) {
            // An id set before initialize wins; else the stored one, or "" when none is stored.
            value = value.ifEmpty { preference.get(stored).orEmpty() }
            // Written back, so an id set early reaches the preferences too.
            preference.set(stored, value)
        }
    }
}
