/*
 * Sets up the analytics SDK once per instance and then forwards API calls to the event pipeline.
 * initialize plants the log tree, confirms it runs in the app's main process, resolves the upload
 * URL and host, configures ServiceLocator, builds and starts an EventEngine, and can schedule a
 * periodic WorkManager upload. Event, property, handler and upload calls then pass to EventSink,
 * EventHandler or the engine while isMainProcess is true; otherwise they only log a warning.
 * Identity setters such as setUid write EventInfoStore directly, with no process check. The state
 * shared between calls is the engine reference and the three flags.
 */
package guru.core.analytics.impl

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.annotation.RequiresPermission
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.api.cronet.CronetHelper
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.DeviceInfoStore
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.log.PersistentTree
import guru.core.analytics.utils.AndroidUtils
import guru.core.analytics.utils.EventChecker
import guru.core.analytics.utils.GsonUtil
import guru.core.analytics.utils.SystemProperties
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

internal class GuruAnalyticsImpl : GuruAnalytics() {
    /**
     * Stays null until initialize finishes in the main process, so forceUpload, setEnableUpload
     * and getEventsStatics reach it only through null-safe calls.
     */
    private var engine: EventEngine? = null
    /**
     * Set by compareAndSet in initialize and never reset, so a second initialize returns at once,
     * even when the first one stopped early in a secondary process.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Starts true and is set to false only when initialize finds that the process name differs
     * from the package name.
     */
    private val isMainProcess = AtomicBoolean(true)
    /**
     * Single thread, so getUserProperties callbacks run one at a time, in submission order, off
     * the caller's thread.
     */
    private val deliverExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val delivers = CopyOnWriteArrayList<EventDeliver>()
    /**
     * Set by initialize from the debug argument or the debug system property, and later
     * overwritten by setDebug.
     */
    private var debugMode = false
    /**
     * Outside the main process the event is dropped with a warning, not queued for later.
     */
    private fun deliverEvent(event: EventItem, options: AnalyticsOptions) {
        if (isMainProcess.get()) {
            Timber.tag("GuruAnalytics").d("deliverEvent ${event.eventName}!")
            EventSink.deliverEvent(event, options)
        } else {
            Timber.w("deliverEvent(${event.eventName}) error! not in main process")
        }
    }

    private fun deliverProperty(key: String, value: String) {
        if (isMainProcess.get()) {
            Timber.tag("GuruAnalytics").d("deliverProperty $key = $value")
            EventSink.deliverProperty(key, value)
        } else {
            Timber.w("deliverProperty($key=$value) error! not in main process")
        }
    }

    /**
     * Registers one unique periodic upload job that runs only on an unmetered network.
     */
    private fun initAnalyticsPeriodic(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .build()
        val repeatInterval = 40L // If you set the repeat interval to less than 15 minutes, the interval defaults to 15 minutes.
        val repeatIntervalTimeUnit = TimeUnit.MINUTES
        val flexTimeInterval = 15L // the flex window must be shorter than the repeat interval.
        val flexTimeIntervalUnit = TimeUnit.MINUTES
        val backoffDelay = 10L // linear backoff delay between retries.
        val backoffDelayUnit = TimeUnit.MINUTES
        // WorkManager runs the worker within the last 15 minutes of each 40-minute period; with
        // LINEAR backoff each retry waits 10 minutes longer than the previous one.
        val analyticsWR = PeriodicWorkRequest.Builder(
            AnalyticsWorker::class.java,
            repeatInterval, repeatIntervalTimeUnit,
            flexTimeInterval, flexTimeIntervalUnit

        ).setBackoffCriteria(BackoffPolicy.LINEAR, backoffDelay, backoffDelayUnit)
            .addTag("AnalyticsUploader")
            .setConstraints(constraints)
            .build()
        // KEEP leaves an already enqueued job with this name in place, so calling this again on
        // each start does not reset its schedule.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("AnalyticsUploader", ExistingPeriodicWorkPolicy.KEEP, analyticsWR)
        // The unit prints as "MINUTES", so the first letter lowercased gives the values "40m" and
        // "15m".
        val parameters = mapOf(
            "repeatInterval" to "${repeatInterval}${repeatIntervalTimeUnit.toString().substring(0, 1).lowercase()}",
            "flexTimeInterval" to "${flexTimeInterval}${flexTimeIntervalUnit.toString().substring(0, 1).lowercase()}",
        )
        Timber.d("initAnalyticsPeriodic completed")
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.PERIODIC_WORK_ENQUEUE, parameters)
    }

    private fun removeProperties(names: Set<String>) {
        if (isMainProcess.get()) {
            Timber.tag("GuruAnalytics").d("removeProperties $names")
            EventSink.removeProperties(names)
        } else {
            Timber.w("removeProperties($names) error! not in main process")
        }
    }

    override fun addEventHandler(listener: (code: Int, info: String) -> Unit) {
        if (isMainProcess.get()) {
            EventHandler.INSTANCE.addEventHandler(listener)
        } else {
            Timber.w("addEventHandler error! not in main process")
        }
    }

    /**
     * Only the three counters in preferences are set to zero.
     */
    override fun clearStatistic(context: Context) {
        if (isMainProcess.get()) {
            val sp = PreferencesManager.getInstance(context)
            sp.eventCountAll = 0
            sp.eventCountDeleted = 0
            sp.eventCountUploaded = 0
        } else {
            Timber.w("clearStatistic error! not in main process")
        }
    }

    /**
     * Returns true only in the main process once the engine has started; true means the request
     * was passed to EventSink, not that an upload succeeded.
     */
    override fun forceUpload(scene: String): Boolean {
        if (isMainProcess.get()) {
            if (engine?.started?.get() == true) {
                EventSink.forceUpload(scene)
                return true
            }
        } else {
            Timber.w("forceUpload($scene) error! not in main process")
        }
        return false
    }

    /**
     * Before the engine exists this returns a freshly built EventStatistic.
     */
    override fun getEventsStatics() = engine?.eventsStatics ?: EventStatistic()

    /**
     * The callback runs on deliverExecutor's thread, not the caller's.
     */
    override fun getUserProperties(callback: (Map<String, String>) -> Unit) {
        deliverExecutor.execute {
            callback.invoke(EventInfoStore.getProperties())
        }
    }

    @RequiresPermission(allOf = [Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE])
    override fun initialize(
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
    ) {
        // compareAndSet lets only one caller through, even with concurrent calls.
        if (!initialized.compareAndSet(false, true)) return
        // Debug mode can be turned on without a rebuild by setting this system property to the
        // app's package name.
        val appInDebugMode = SystemProperties.read("debug.guru.analytics.app") == context.packageName
        // logger timber
        if (appInDebugMode || addTimber) {
            // The flag lives in the companion object, so PersistentTree is planted at most once
            // per process; any failure is swallowed so logging problems do not stop
            // initialization.
            try {
                if (timberPlanted.compareAndSet(false, true)) {
                    Timber.plant(PersistentTree(context, debug))
                }
            } catch (e: Throwable) {
            }
        }
        // A secondary process stops here after clearing isMainProcess; because initialized is
        // already true, a later initialize call there does nothing.
        val processName = AndroidUtils.getProcessName(context)
        if (processName != context.packageName) {
            isMainProcess.set(false)
            Timber.d("initialize $processName is not main process!")
            return
        }
        AnchorAt.recordAt("SDK_INIT")
        // init guru kit
        isMainProcess.set(true)
        DeviceInfoStore.GURU_SDK_VERSION = guruSdkVersion
        EventInfoStore.initialize(context)
        if (fn != null) {
            EventHandler.INSTANCE.addEventHandler(fn)
        }
        // 检查 API 上传地址, 解析 host
        val debugUrl = SystemProperties.read("debug.guru.analytics.url")
        var updateEventBaseUrl = debugUrl
        debugMode = appInDebugMode || debug
        Timber.d("[$internalVersion] $processName initialize batchLimit:$batchLimit uploadPeriodInSecond:$uploadPeriodInSecond startUploadDelayInSecond:$startUploadDelayInSecond eventExpiredInDays:$eventExpiredInDays debug:$debugMode debugUrl:$debugUrl uploadIpAddress:$uploadIpAddress dnsMode:$dnsMode guruSdkVersion:$guruSdkVersion")
        GuruAnalyticsDatabase.initialize(context.applicationContext)
        if (!appInDebugMode || debugUrl.isEmpty()) {
            updateEventBaseUrl = uploadEventBaseUrl ?: ServiceLocator.DEFAULT_BASE_URL
        }
        ServiceLocator.apply {
            // This takes only the debug argument, not the system-property debug mode that
            // debugMode also includes.
            ServiceLocator.debug = debug
            addHeaderParam("X-APP-ID", appId)
            addHeaderParam("X-DEVICE-INFO", deviceInfo)

            ServiceLocator.uploadIpAddress = uploadIpAddress
            ServiceLocator.dnsMode = dnsMode ?: 0
            // Cronet starts only when the flag is explicitly true; when its callback reports
            // success, the guru_anm property is set through the same key check and process check
            // as any caller's property.
            if (enabledCronet == true) {
                GuruAnalyticsAudit.enabledCronet = true
                ServiceLocator.cronet = true
                CronetHelper.init(context, true) {
                    if (it) {
                        setUserProperty("guru_anm", "cronet")
                        GuruAnalyticsAudit.useCronet = true
                    }
                }
            }
        }

        val updateEventUri: Uri?
        val updateEventHost: String?
        if (updateEventBaseUrl.isNotBlank()) {
            updateEventUri = runCatching { Uri.parse(updateEventBaseUrl) }.getOrNull()
            if (updateEventUri == null || updateEventUri.scheme?.startsWith("http") != true) {
                throw IllegalArgumentException("initialize updateEventBaseUrl:$updateEventBaseUrl incorrect format")
            }
            updateEventHost = updateEventUri.host
        } else {
            updateEventUri = null
            updateEventHost = ""
        }
        ServiceLocator.preloadDns(updateEventHost)
        EventSink.initialize(context, updateEventHost ?: ServiceLocator.DEFAULT_BASE_URL)
        val repo = ServiceLocator.provideGuruRepository(context, updateEventUri)
        // Defaults are 25 events per batch and a 45-second period; expiry is raised to at least 7
        // days, so null or 3 gives 7 and 30 stays 30.
        engine = EventEngine(
            context,
            batchLimit ?: 25,
            uploadPeriodInSecond ?: 45L,
            // 保留天数小于7天时按7天处理
            (eventExpiredInDays ?: 7).coerceAtLeast(7),
            repo
        ).apply {
            start(startUploadDelayInSecond)
        }
        // init analytics periodic
        if (enabledAndroidBackgroundWork) {
            // A failure to schedule the worker is only logged, and initialization goes on.
            try {
                initAnalyticsPeriodic(context)
            } catch (e: Throwable) {
                Timber.d("init worker error!")
            }
        }
        // Addresses are joined with "|", so two addresses A and B become "A|B", and null becomes
        // an empty string.
        val uploadIpAddressList = uploadIpAddress?.joinToString("|") ?: ""
        // Reports the raw arguments, nulls included, not the defaults the engine received; with a
        // blank URL, uploadEventBaseUri is the string "null".
        val parameters = mapOf(
            "version_code" to internalVersion,
            "batchLimit" to batchLimit,
            "uploadPeriodInSecond" to uploadPeriodInSecond,
            "startUploadDelayInSecond" to startUploadDelayInSecond,
            "eventExpiredInDays" to eventExpiredInDays,
            "uploadEventBaseUri" to updateEventUri.toString(),
            "enabledCronet" to (enabledCronet ?: false),
            "unloadIpAddress" to uploadIpAddressList,
            "debug" to debug,
        )
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.STATE_INITIALIZED, parameters)

        // Saved only when the caller passed a URL; the value saved is the resolved one, which can
        // be the debug override.
        if (!uploadEventBaseUrl.isNullOrEmpty()) {
            PreferencesManager.getInstance(context).uploadEventBaseUrl = updateEventBaseUrl
        }
        PreferencesManager.getInstance(context).dnsMode = dnsMode ?: 0
        if (uploadIpAddress != null) {
            PreferencesManager.getInstance(context).uploadIpAddressList = uploadIpAddress.joinToString("|")
        }
        GuruAnalyticsAudit.initialized = true
        AnchorAt.recordAt("SDK_INIT_COMPLETED")
    }

    override fun isDebug() = debugMode

    /**
     * Also true when initialize stopped early in a secondary process.
     */
    fun isInitialized() = initialized.get()

    /**
     * The name must be 1 to 128 characters, its first character must pass isAlphabet, and it must
     * contain no character that containsNonAlphaNumeric rejects; these checks throw before the
     * process check, so bad names throw in every process.
     */
    override fun logEvent(eventName: String, params: String?, extraValues: String?, value: Number?, parameters: Map<String, Any>?, options: AnalyticsOptions) {
        if (eventName.isBlank() || eventName.length > 128 || !EventChecker.isAlphabet(eventName[0]) || EventChecker.containsNonAlphaNumeric(eventName)) throw IllegalArgumentException("name" + eventName + " must contain 1 to 128 alphanumeric characters.")
        // A name that passes the format check can still be rejected here if it is in
        // reservedEventNames.
        if (reservedEventNames.contains(eventName)) {
            throw IllegalArgumentException("Event name($eventName) is reserved and cannot be used")
        }

        deliverEvent(EventItem(eventName, params, extraValues, value, parameters), options)
    }

    override fun peakUserProperties(): Map<String, String> = EventInfoStore.getProperties()

    override fun removeEventHandler(listener: (code: Int, info: String) -> Unit) {
        if (isMainProcess.get()) {
            EventHandler.INSTANCE.removeEventHandler(listener)
        } else {
            Timber.w("removeEventHandler error! not in main process")
        }
    }

    /**
     * The process is checked both here and in removeProperties; a single key goes through the same
     * path as a set of keys.
     */
    override fun removeUserProperties(keys: Set<String>) {
        if (isMainProcess.get()) {
            removeProperties(keys)
        } else {
            Timber.w("removeUserProperties error! not in main process")
        }
    }

    override fun removeUserProperty(key: String) {
        if (isMainProcess.get()) {
            removeProperties(setOf(key))
        } else {
            Timber.w("removeUserProperty($key) error! not in main process")
        }
    }

    /**
     * This and the other identity setters below write EventInfoStore with no process check and no
     * validation.
     */
    override fun setAdId(adId: String) {
        EventInfoStore.adId = adId
        Timber.d("setAdId:$adId")
    }

    override fun setAdjustId(adjustId: String) {
        EventInfoStore.adjustId = adjustId
        Timber.d("setAdjustId:$adjustId")
    }

    /**
     * Changes only this flag, not ServiceLocator.debug or the planted log tree.
     */
    override fun setDebug(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    override fun setDeviceId(deviceId: String) {
        EventInfoStore.deviceId = deviceId
        Timber.d("setDeviceId:$deviceId")
    }

    override fun setEnableUpload(enable: Boolean) {
        if (isMainProcess.get()) {
            engine?.setEnableUpload(enable)
        } else {
            Timber.w("setEnableUpload($enable) error! not in main process")
        }
    }

    override fun setFirebaseId(firebaseId: String) {
        EventInfoStore.firebaseId = firebaseId
        Timber.d("setFirebaseId:$firebaseId")
    }

    override fun setScreen(screenName: String) {
        EventInfoStore.screen = screenName
        Timber.d("setScreen:$screenName")
    }

    override fun setUid(uid: String) {
        EventInfoStore.uid = uid
        Timber.d("setUid:$uid")
    }

    /**
     * Only emptiness is checked here; this method does not apply the http scheme check that
     * initialize does, then it updates ServiceLocator and saves the URL.
     */
    override fun setUploadEventBaseUrl(context: Context, updateEventBaseUrl: String) {
        require(updateEventBaseUrl.isNotEmpty()) {
            "updateEventBaseUrl:$updateEventBaseUrl is empty"
        }
        ServiceLocator.updateAnalyticsBaseUrl(context.applicationContext, updateEventBaseUrl)
        PreferencesManager.getInstance(context).uploadEventBaseUrl = updateEventBaseUrl
        Timber.d("setUploadEventBaseUrl:$updateEventBaseUrl")
    }

    override fun setUserProperty(key: String, value: String) {
        // Same rules as event names but at most 24 characters, so "level2" passes and "2level"
        // fails on its first character; the value itself is not checked.
        if (key.isBlank() || key.length > 24 || !EventChecker.isAlphabet(key[0]) || EventChecker.containsNonAlphaNumeric(key)) {
            throw IllegalArgumentException("name" + key + " must contain 1 to 24 alphanumeric characters.")
        }
        deliverProperty(key, value)
    }

    /**
     * Serializes the current audit snapshot to JSON with the shared Gson instance.
     */
    override fun snapshotAnalyticsAudit(): String {
        val snapshot = GuruAnalyticsAudit.snapshot()
        return GsonUtil.gson.toJson(snapshot)
    }

    /**
     * A new PersistentTree is built on each call, and any failure gives null.
     */
    override fun zipLogs(context: Context): File? {
        return try {
            PersistentTree(context).zipLogs()
        } catch (e: Throwable) {
            null
        }
    }


    companion object {
        /**
         * Kept in the companion object so that every instance sees the same planted state.
         */
        internal val timberPlanted = AtomicBoolean(false)
        // 不允许的事件名
        private val reservedEventNames = setOf("test")
        /**
         * Reported in the initialize log line and in the STATE_INITIALIZED parameters.
         */
        private val internalVersion = "0.2.1.0"
    }
}
