/*
 * Process-wide LRU cache of arbitrary values. Because sizeOf returns 1, its limit of 32 counts
 * entries.
 */
package guru.core.analytics.data.local

import android.util.LruCache

internal object PreferenceCache : LruCache<String, Any>(32) {


    override fun sizeOf(key: String?, value: Any?): Int {
        return 1
    }
}
