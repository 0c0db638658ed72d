/*
 * Keeps analytics state in one SharedPreferences file shared by a single process-wide instance: a
 * first-open flag, event counters, upload and DNS settings, user and device identifiers, and
 * per-date session counts. Most values are delegated properties created by PreferenceHolder's bind
 * with a key and a default. The foreground duration can also be read and written straight through
 * getSharedPreferencesDirectly.
 */
package guru.core.analytics.data.local

import android.annotation.SuppressLint
import android.content.Context

class PreferencesManager private constructor(context: Context) :
    PreferenceHolder(context, NAME) {

    var isFirstOpen by bind<Boolean, Boolean?>("is_first_open", true)

    var eventCountAll by bind<Int, Int?>("event_count_all", 0)
    var eventCountDeleted by bind<Int, Int?>("event_count_deleted", 0)
    var eventCountUploaded by bind<Int, Int?>("event_count_uploaded", 0)
    var uploadEventBaseUrl by bind<String, String?>("update_event_base_url", "")
    /**
     * Uses the same key as totalDurationFgEventDirect, so both properties read and write one
     * stored value.
     */
    var totalDurationFgEvent by bind<Long, Long?>(KEY_TOTAL_DURATION_FG_EVENT, 0L)
    var hostAddressJson by bind<String, String?>("host_address", "")
    var uploadIpAddressList by bind<String, String?>("upload_ip_address", "")
    var useCompositeDns by bind<Boolean, Boolean?>("use_composite_dns", false)
    var dnsMode by bind<Int, Int?>("dns_mode", 0)
    var firebaseId by bind<String, String?>("firebase_id", "")
    var userId by bind<String, String?>("user_id", "")
    var adjustId by bind<String, String?>("adjust_id", "")
    var deviceId by bind<String, String?>("device_id", "")

    /**
     * Advertising ID
     */
    var adId by bind<String, String?>("ad_id", "")

    /**
     * Session counting data
     * sessionDate: current session date
     * sessionCount: count of sessions for that date
     */
    var sessionDate by bind<String, String?>("session_date", "")
    /**
     * Holds the count for the date stored in sessionDate; callers keep the two in step.
     */
    var sessionCount by bind<Int, Int?>("session_count", 0)

    /**
     * Đọc/ghi giá trị trực tiếp (commit đồng bộ).
     */
    private fun getLongDirectly(key: String, defaultValue: Long = 0L): Long {
        return getSharedPreferencesDirectly().getLong(key, defaultValue)
    }

    private fun setLongDirectly(key: String, value: Long) {
        // commit() writes synchronously and blocks until the value is saved; its boolean result is
        // dropped.
        getSharedPreferencesDirectly().edit().putLong(key, value).commit()
    }

    /** Tổng thời gian event trong foreground, đọc/ghi trực tiếp; lỗi khi đọc trả về 0. */
    var totalDurationFgEventDirect: Long
        @JvmName("getTotalDurationFgEvent")
        get() = try {
            getLongDirectly(KEY_TOTAL_DURATION_FG_EVENT, 0L)
        } catch (e: Throwable) {
            0L
        }
        @JvmName("setTotalDurationFgEvent")
        set(value) = setLongDirectly(KEY_TOTAL_DURATION_FG_EVENT, value)

    companion object {
        const val KEY_TOTAL_DURATION_FG_EVENT = "total_duration_fg_event"
        private const val NAME = "guru_analytics"

        // Only the application context is kept, so no Activity is held past its lifetime.
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: PreferencesManager? = null

        fun getInstance(context: Context): PreferencesManager {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check stops two threads from each building an instance; later calls ignore their
            // context.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PreferencesManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
