/*
 * Builds a map describing the app, device and locale, and stores it in a BehaviorSubject so the
 * latest map stays readable. It then notifies the event handler with the device-info init code.
 * GURU_SDK_VERSION must be assigned before setDeviceInfo runs, or the map records its current
 * value.
 */
package guru.core.analytics.data.store

import android.content.Context
import android.os.Build
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.AndroidUtils
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import timber.log.Timber

internal object DeviceInfoStore {

    /**
     * Starts with an empty map, so reads before setDeviceInfo return an empty map.
     */
    private val deviceInfoSubject = BehaviorSubject.createDefault<Map<String, Any>>(HashMap())
    var deviceInfo: Map<String, Any>
        get() = deviceInfoSubject.value ?: HashMap()
        set(value) = deviceInfoSubject.onNext(value)

    var GURU_SDK_VERSION = ""

    fun setDeviceInfo(context: Context) {

        val map = HashMap<String, Any>().apply {
            this["appId"] = context.packageName
            this["platform"] = "ANDROID"
            this["country"] = Locale.getDefault().country.uppercase()
            // Throws if the version lookup returns null, so deviceInfo is not replaced and the
            // handler is not notified.
            this["version"] = AndroidUtils.getAppVersion(context)!!
            this["tzOffset"] = AndroidUtils.getZoneOffset()
            this["deviceType"] = AndroidUtils.getDeviceType(context)
            this["brand"] = Build.BRAND
            this["model"] = Build.MODEL
            // A missing window size is stored as 0.
            this["screenH"] = AndroidUtils.getWindowHeight(context) ?: 0
            this["screenW"] = AndroidUtils.getWindowWidth(context) ?: 0
            this["osVersion"] = Build.VERSION.RELEASE
            this["language"] = Locale.getDefault().language

            // Fixed library identifiers, not taken from the host app.
            this["guruAnalyticsVersion"] = "v1.1.2"
            this["guruAnalyticsBuildId"] = "20240918-191012"
            this["gurusdkVersion"] = GURU_SDK_VERSION
        }
        // Publishes the map before notifying the handler, so code reacting to the notification can
        // already read it.
        deviceInfo = map
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.INIT_DEVICE_INFO, map)

        Timber.tag("DeviceInfoStore").i("DeviceInfo: $map")
    }
}
