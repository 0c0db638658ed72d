/*
 * Declares the analytics SDK's public operations as abstract methods, with GuruAnalyticsImpl as
 * the implementation behind the single INSTANCE held in the companion. Builder collects options in
 * an AnalyticsInfo, and build hands them positionally to initialize on INSTANCE and then returns
 * that same object. Every other call goes to INSTANCE as well. Builder always passes null for
 * maxStoragePerDayMB and googleAid, so those two options cannot be set through it.
 */
package guru.core.analytics

import android.content.Context
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.model.AnalyticsInfo
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.impl.GuruAnalyticsImpl
import java.io.File

/**
 * The analytics SDK: events are stored, batched and uploaded to the collector. [INSTANCE] is the
 * one instance of the process; [Builder.build] initializes it.
 */
abstract class GuruAnalytics {

    /**
     * Builder.build fills these parameters by position in this order, so adding or reordering one
     * means changing that call too. The persistableLog option arrives here as addTimber, and
     * isInitPeriodicWork arrives as enabledAndroidBackgroundWork.
     */
    abstract fun initialize(
        context: Context,
        batchLimit: Int?,
        uploadPeriodInSecond: Long?,
        startUploadDelayInSecond: Long?,
        eventExpiredInDays: Int?,
        debug: Boolean,
        addTimber: Boolean,
        fn: ((code: Int, info: String) -> Unit)?,
        enabledAndroidBackgroundWork: Boolean,
        uploadEventBaseUrl: String?,
        maxStoragePerDayMB: Long?,
        appId: String?,
        deviceInfo: String?,
        googleAid: String?,
        enabledCronet: Boolean?,
        uploadIpAddress: List<String>?,
        dnsMode: Int?,
        guruSdkVersion: String,
    )

    abstract fun isDebug(): Boolean

    abstract fun setDebug(debugMode: Boolean)

    /**
     * Each call with no options argument gets a fresh AnalyticsOptions.
     */
    abstract fun logEvent(
        eventName: String,
        params: String? = null,
        extraValues: String? = null,
        value: Number? = null,
        parameters: Map<String, Any>? = null,
        options: AnalyticsOptions = AnalyticsOptions(),
    )

    abstract fun setUserProperty(key: String, value: String)

    abstract fun removeUserProperty(key: String)

    abstract fun removeUserProperties(keys: Set<String>)

    /**
     * The properties come back through a callback here, while peakUserProperties returns a map
     * directly.
     */
    abstract fun getUserProperties(callback: (Map<String, String>) -> Unit)

    abstract fun peakUserProperties(): Map<String, String>

    abstract fun setAdId(adId: String)

    abstract fun setAdjustId(adjustId: String)

    abstract fun setDeviceId(deviceId: String)

    abstract fun setFirebaseId(firebaseId: String)

    abstract fun setUid(uid: String)

    abstract fun setScreen(screenName: String)

    abstract fun setEnableUpload(enable: Boolean)

    abstract fun setUploadEventBaseUrl(context: Context, updateEventBaseUrl: String)

    abstract fun forceUpload(scene: String): Boolean

    abstract fun getEventsStatics(): EventStatistic

    abstract fun clearStatistic(context: Context)

    abstract fun addEventHandler(listener: (code: Int, info: String) -> Unit)

    abstract fun removeEventHandler(listener: (code: Int, info: String) -> Unit)

    abstract fun snapshotAnalyticsAudit(): String

    abstract fun zipLogs(context: Context): File?

    /**
     * Collects the options in an [AnalyticsInfo]; a setter given null keeps the default. [build]
     * initializes [INSTANCE] with them.
     */
    class Builder(private val context: Context, private val guruSdkVersion: String) {
        // Each Builder has its own AnalyticsInfo, and build passes that object's defaults for any
        // option no setter touched.
        private val info = AnalyticsInfo()

        // The nullable setters ignore null, so setBatchLimit(50) followed by setBatchLimit(null)
        // still builds with 50.
        fun setBatchLimit(batchLimit: Int?) = apply { batchLimit?.let { info.batchLimit = it } }

        fun setUploadPeriodInSeconds(seconds: Long?) = apply { seconds?.let { info.uploadPeriodInSeconds = it } }

        fun setStartUploadDelayInSecond(seconds: Long?) = apply { seconds?.let { info.startUploadDelayInSecond = it } }

        fun setEventExpiredInDays(days: Int?) = apply { days?.let { info.eventExpiredInDays = it } }

        fun setXAppId(xAppId: String?) = apply { xAppId?.let { info.xAppId = it } }

        fun setXDeviceInfo(xDeviceInfo: String?) = apply { xDeviceInfo?.let { info.xDeviceInfo = it } }

        // The Boolean and Int setters always overwrite the stored value; they have no null case.
        fun isDebug(debug: Boolean) = apply { info.debug = debug }

        fun isPersistableLog(persistableLog: Boolean) = apply { info.persistableLog = persistableLog }

        fun isInitPeriodicWork(initPeriodicWork: Boolean) = apply { info.isInitPeriodicWork = initPeriodicWork }

        fun setEventHandlerCallback(callback: (code: Int, message: String) -> Unit) =
            apply { info.eventHandlerCallback = callback }

        fun setUploadEventBaseUrl(url: String?) = apply { url?.let { info.uploadEventBaseUrl = it } }

        fun isEnableCronet(enable: Boolean) = apply { info.isEnableCronet = enable }

        fun setUploadIpAddress(ipAddress: List<String>?) = apply { ipAddress?.let { info.uploadIpAddress = it } }

        fun setDnsMode(dnsMode: Int) = apply { info.dnsMode = dnsMode }

        /** Initializes [INSTANCE] on the caller's thread (at most once per process) and returns it. */
        fun build(): GuruAnalytics = INSTANCE.apply {
            // The arguments follow initialize's parameter order exactly, with null standing in for
            // maxStoragePerDayMB and googleAid.
            initialize(
                context, info.batchLimit, info.uploadPeriodInSeconds, info.startUploadDelayInSecond,
                info.eventExpiredInDays, info.debug, info.persistableLog, info.eventHandlerCallback,
                info.isInitPeriodicWork, info.uploadEventBaseUrl, null, info.xAppId, info.xDeviceInfo,
                null, info.isEnableCronet, info.uploadIpAddress, info.dnsMode, guruSdkVersion,
            )
        }
    }

    companion object {
        /**
         * Java code reaches this value through a static getter on GuruAnalytics itself. The
         * implementation is created when the companion is first initialized.
         */
        @JvmStatic
        val INSTANCE: GuruAnalytics = GuruAnalyticsImpl()
    }
}
