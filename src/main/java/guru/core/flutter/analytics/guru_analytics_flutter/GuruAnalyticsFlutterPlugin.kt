/*
 * Bridges a Flutter MethodChannel to the GuruAnalytics SDK and Firebase Analytics on Android.
 * onAttachedToEngine must run first, because it sets the application context and channel that
 * every handler uses. Each incoming call is routed by name to a handler. The handler reads
 * arguments with defaults, forwards them to GuruAnalytics.INSTANCE or FirebaseAnalytics, and
 * replies once through the Result. Replies from asynchronous work and SDK callbacks go through a
 * main-looper Handler, so all channel traffic happens on the platform thread.
 */
package guru.core.flutter.analytics.guru_analytics_flutter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

import guru.core.analytics.GuruAnalytics
import guru.core.analytics.data.model.AnalyticsOptions

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class GuruAnalyticsFlutterPlugin: FlutterPlugin,  MethodChannel.MethodCallHandler {
    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private lateinit var channel : MethodChannel
    /**
     * Assigned in onAttachedToEngine; any handler that runs before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext : Context

    private val executor: Executor = Executors.newFixedThreadPool(1)
    /**
     * Bound to the main looper, so posted blocks run on the platform thread that Flutter requires
     * for channel calls and replies.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * A cache for the Firebase app instance ID; a blank value means it has not been fetched yet,
     * or the last fetch returned null.
     */
    private var appInstanceId: String = ""

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContext = flutterPluginBinding.applicationContext
        // This channel name must match the one used on the Dart side exactly.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter.guru.guru_analytics_flutter")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the channel and context fields keep their values.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every incoming call is logged by name before dispatch, including unknown ones.
        Log.d("GuruAnalytics", "onMethodCall ${call.method}")

        when (call.method) {
            GuruAnalyticsConstants.Method.Initialize           -> callInitialize(call, result)
            GuruAnalyticsConstants.Method.SetConsents          -> callSetConsents(call, result)
            GuruAnalyticsConstants.Method.SetAdId              -> callSetAdId(call, result)
            GuruAnalyticsConstants.Method.SetAdjustId          -> callSetAdjustId(call, result)
            GuruAnalyticsConstants.Method.SetDeviceId          -> callSetDeviceId(call, result)
            GuruAnalyticsConstants.Method.SetUid               -> callSetUid(call, result)
            GuruAnalyticsConstants.Method.SetFirebaseId        -> callSetFirebaseId(call, result)
            GuruAnalyticsConstants.Method.SetScreen            -> callSetScreen(call, result)
            GuruAnalyticsConstants.Method.SetEnableUpload      -> callSetEnableUpload(call, result)
            GuruAnalyticsConstants.Method.SetUserProperty      -> callSetUserProperty(call, result)
            GuruAnalyticsConstants.Method.LogEvent             -> callLogEvent(call, result)
            GuruAnalyticsConstants.Method.GetAuditSnapshot     -> callGetAuditSnapshot(call, result)
            GuruAnalyticsConstants.Method.GetAppInstanceId     -> callGetAppInstanceId(result)
            GuruAnalyticsConstants.Method.GetStatistic         -> callGetStatistic(call, result)
            GuruAnalyticsConstants.Method.ZipLogs              -> callZipLogs(call, result)

            else -> {
                // Unknown method names reply notImplemented, which Dart surfaces as
                // MissingPluginException.
                result.notImplemented()
            }
        }
    }

    /**
     * Forwards SDK event-handler callbacks to Dart as an onAnalyticsCallback invocation. The call
     * is posted to the main thread because the SDK may call back from a worker thread.
     */
    private fun onAnalyticsCallback(code: Int, errorInfo: String?) {
        handler.post {
            // errorInfo may be null, and it is sent as null in the map.
            channel.invokeMethod("onAnalyticsCallback", mapOf("code" to code, "errorInfo" to errorInfo))
        }
    }

    /**
     * Builds and initialises the SDK from the Dart arguments. The numeric limits stay nullable, so
     * a missing value reaches the builder as null rather than 0. Flags default to false and
     * strings default to empty.
     */
    private fun callInitialize(call: MethodCall, result: MethodChannel.Result) {
        // 基本屬性
        val batchLimit = call.argument<Int>(GuruAnalyticsConstants.FieldName.BATCH_LIMIT)
        val uploadPeriodInSeconds = call.argument<Int>(GuruAnalyticsConstants.FieldName.UPLOAD_PERIOD_IN_SECONDS)
        val delayedInSeconds = call.argument<Int>(GuruAnalyticsConstants.FieldName.DELAYED_IN_SECONDS)
        val eventExpiredInDays = call.argument<Int>(GuruAnalyticsConstants.FieldName.EVENT_EXPIRED_IN_DAYS)
        val debug = call.argument<Boolean>(GuruAnalyticsConstants.FieldName.DEBUG) ?: false
        val xAppId = call.argument<String>(GuruAnalyticsConstants.FieldName.X_APP_ID) ?: ""
        val xDeviceInfo = call.argument<String>(GuruAnalyticsConstants.FieldName.X_DEVICE_INFO) ?: ""

        // 進階屬性
        val baseUrl = call.argument<String>(GuruAnalyticsConstants.FieldName.BASE_URL)
        val enabledCronet = call.argument<Boolean>(GuruAnalyticsConstants.FieldName.ENABLED_CRONET) ?: false
        // A missing list becomes empty rather than null.
        val uploadIpAddress = call.argument<List<String>>(GuruAnalyticsConstants.FieldName.UPLOAD_IP_ADDRESS) ?: emptyList()
        val dnsMode = call.argument<Int>(GuruAnalyticsConstants.FieldName.DNS_MODE) ?: 0

        // callFunction中跟平台相關的欄位
        val guruSdkVersion = call.argument<String>(GuruAnalyticsConstants.FieldName.GURU_SDK_VERSION) ?: ""

        Log.w("GuruAnalyticsPlugin", "callInitialize: $guruSdkVersion $batchLimit $uploadPeriodInSeconds $delayedInSeconds $eventExpiredInDays $debug $xAppId $xDeviceInfo $baseUrl $enabledCronet $uploadIpAddress")

        // 初始化 Guru Analytics
        GuruAnalytics.Builder(appContext, guruSdkVersion)
            .setBatchLimit(batchLimit)
            .setUploadPeriodInSeconds(uploadPeriodInSeconds?.toLong())
            .setStartUploadDelayInSecond(delayedInSeconds?.toLong())
            .setEventExpiredInDays(eventExpiredInDays)

            .setXAppId(xAppId)
            .setXDeviceInfo(xDeviceInfo)

            .isDebug(debug)
            .isPersistableLog(debug)
            .isInitPeriodicWork(true)
            .setEventHandlerCallback { code, errorInfo -> onAnalyticsCallback(code, errorInfo) }

            .setUploadEventBaseUrl(baseUrl)
            .isEnableCronet(enabledCronet)
            .setUploadIpAddress(uploadIpAddress)
            .setDnsMode(dnsMode)

            .build()

        // Replies true as soon as build() returns, whatever the SDK does asynchronously.
        result.success(true)
    }

    /**
     * Maps the four boolean arguments onto Firebase consent. A key that is missing or false
     * becomes DENIED. For example, {ad_storage: true} grants only ad storage and denies the other
     * three.
     */
    private fun callSetConsents(call: MethodCall, result: MethodChannel.Result) {
        val adStorage = getConsentStatus(call, ConsentFieldName.AD_STORAGE)
        val analytics = getConsentStatus(call, ConsentFieldName.ANALYTICS_STORAGE)
        val adPersonalization = getConsentStatus(call, ConsentFieldName.AD_PERSONALIZATION)
        val adUserData = getConsentStatus(call, ConsentFieldName.AD_USER_DATA)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
        // All four consent types are always written together, so any type the caller omits is
        // actively set to DENIED.
        firebaseAnalytics.setConsent(mapOf(
            FirebaseAnalytics.ConsentType.AD_STORAGE             to adStorage,
            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE      to analytics,
            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION     to adPersonalization,
            FirebaseAnalytics.ConsentType.AD_USER_DATA           to adUserData
        ))

        Log.d("GuruAnalytics", "callSetConsents  $adStorage $analytics $adPersonalization $adUserData")

        result.success(true)
    }

    private fun getConsentStatus(call: MethodCall, name: String): FirebaseAnalytics.ConsentStatus {
        // Null and false both give DENIED; only an explicit true gives GRANTED.
        return if (call.argument<Boolean>(name) ?: false) {
            FirebaseAnalytics.ConsentStatus.GRANTED
        } else {
            FirebaseAnalytics.ConsentStatus.DENIED
        }
    }

    private fun callSetAdId(call: MethodCall, result: MethodChannel.Result) {
        // A missing adId is sent to the SDK as an empty string, not skipped; the other id setters
        // below do the same.
        val adId = call.argument<String>(GuruAnalyticsConstants.FieldName.AD_ID) ?: ""
        GuruAnalytics.INSTANCE.setAdId(adId)

        result.success(true)
    }

    private fun callSetAdjustId(call: MethodCall, result: MethodChannel.Result) {
        val adjustId = call.argument<String>(GuruAnalyticsConstants.FieldName.ADJUST_ID) ?: ""
        GuruAnalytics.INSTANCE.setAdjustId(adjustId)

        result.success(true)
    }

    private fun callSetDeviceId(call: MethodCall, result: MethodChannel.Result) {
        val deviceId = call.argument<String>(GuruAnalyticsConstants.FieldName.DEVICE_ID) ?: ""
        GuruAnalytics.INSTANCE.setDeviceId(deviceId)
        result.success(true)
    }

    private fun callSetUid(call: MethodCall, result: MethodChannel.Result) {
        val userId = call.argument<String>(GuruAnalyticsConstants.FieldName.USER_ID) ?: ""
        GuruAnalytics.INSTANCE.setUid(userId)

        result.success(true)
    }

    private fun callSetFirebaseId(call: MethodCall, result: MethodChannel.Result) {
        val firebaseId = call.argument<String>(GuruAnalyticsConstants.FieldName.FIREBASE_ID) ?: ""
        GuruAnalytics.INSTANCE.setFirebaseId(firebaseId)
        result.success(true)
    }

    private fun callSetScreen(call: MethodCall, result: MethodChannel.Result) {
        val screen = call.argument<String>(GuruAnalyticsConstants.FieldName.SCREEN) ?: ""
        GuruAnalytics.INSTANCE.setScreen(screen)
        result.success(true)
    }

    private fun callSetEnableUpload(call: MethodCall, result: MethodChannel.Result) {
        // This defaults to true, so a call without the argument enables upload.
        val enabledUpload = call.argument<Boolean>(GuruAnalyticsConstants.FieldName.ENABLED_UPLOAD) ?: true
        GuruAnalytics.INSTANCE.setEnableUpload(enabledUpload)
        result.success(true)
    }

    private fun callSetUserProperty(call: MethodCall, result: MethodChannel.Result) {
        val propertyName = call.argument<String>(GuruAnalyticsConstants.FieldName.NAME)
        val propertyValue = call.argument<String>(GuruAnalyticsConstants.FieldName.VALUE)

        // Whitespace-only strings count as blank, so a value of " " is rejected before anything
        // reaches the SDK.
        if (propertyName.isNullOrBlank() || propertyValue.isNullOrBlank()) {
            result.error(GuruAnalyticsConstants.ErrorCode.PROPERTY_ERROR, "Property Name or Value is NullOrBlank", "Property Name or Value is NullOrBlank")
            return
        }

        GuruAnalytics.INSTANCE.setUserProperty(propertyName, propertyValue)
        result.success(true)
    }

    private fun callLogEvent(call: MethodCall, result: MethodChannel.Result) {
        val eventName = call.argument<String>(GuruAnalyticsConstants.FieldName.EVENT_NAME)
        // Only a missing or null eventName is rejected here; an empty string goes on to logEvent.
        if (eventName == null) {
            result.error(GuruAnalyticsConstants.ErrorCode.PROPERTY_ERROR, "eventName is Empty", "eventName is Empty")
            return
        }

        // A missing parameters map is treated as empty, so the event is logged with no parameters.
        val parameters = call.argument<Map<*, *>>(GuruAnalyticsConstants.FieldName.PARAMETERS) ?: emptyMap<String, Any>()
        val parametersTypeFiltered = HashMap<String, Any>()
        parameters.entries.forEach {

            // Keys are cast to String, so a non-String key throws here before anything is logged.
            val key = it.key as String
            val value = it.value
            // Booleans, nulls, lists and nested maps are dropped. The standard codec gives small
            // Dart ints as Int and large ones as Long, so both are kept. For example, {level: 3,
            // ok: true, name: "a"} becomes {level: 3, name: "a"}.
            if (value is String || value is Long || value is Int || value is Double || value is Float) {
                parametersTypeFiltered[key] = value
            }

        }

        val priority = call.argument<Int>(GuruAnalyticsConstants.FieldName.PRIORITY) ?: 10
        val options = AnalyticsOptions(priority = priority)

        // The filtered map is passed on, not the raw arguments.
        GuruAnalytics.INSTANCE.logEvent(eventName, parameters = parametersTypeFiltered, options = options)

        result.success(true)
    }

    private fun callGetAuditSnapshot(call: MethodCall, result: MethodChannel.Result) {
        // The snapshot is returned to Dart exactly as the SDK produces it.
        val json = GuruAnalytics.INSTANCE.snapshotAnalyticsAudit()
        result.success(json)
    }

    /**
     * Returns the cached ID when it is present. Otherwise it asks Firebase once and caches a
     * successful answer. Two calls made before the first fetch completes each start their own
     * fetch.
     */
    private fun callGetAppInstanceId(result: MethodChannel.Result) {
        val currentAppInstanceId = appInstanceId
        if (currentAppInstanceId.isNotBlank()) {
            // The cached value is copied into a local first, so the posted block replies with what
            // was checked.
            handler.post { result.success(currentAppInstanceId) }
            return
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

        // The completion listener may run off the platform thread, so both branches post their
        // reply to the main handler.
        firebaseAnalytics.appInstanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A null task result is stored as an empty string, so the next call fetches again.
                appInstanceId = task.result ?: ""
                handler.post {
                    result.success(appInstanceId)
                }
            }
            else {
                handler.post {
                    // The exception's string form is embedded in both the message and the details.
                    result.error(GuruAnalyticsConstants.ErrorCode.GET_APP_INSTANCE_ID_FAILED, "getAppInstanceId failed![${task.exception}]", "getAppInstanceId failed![${task.exception}]")
                }
            }
        }
    }

    private fun callGetStatistic(call: MethodCall, result: MethodChannel.Result) {
        val eventsStatistic = GuruAnalytics.INSTANCE.getEventsStatics()

        // eventCountAll is reported under "logged" and eventCountUploaded under "uploaded".
        val map = mapOf<String, Int>(
            GuruAnalyticsConstants.FieldName.LOGGED to eventsStatistic.eventCountAll,
            GuruAnalyticsConstants.FieldName.UPLOADED to eventsStatistic.eventCountUploaded
        )

        result.success(map)
    }

    private fun callZipLogs(call: MethodCall, result: MethodChannel.Result) {
        val zipFile = GuruAnalytics.INSTANCE.zipLogs(appContext)
        // A null zip file is reported as an empty path rather than as an error.
        val zipPath = zipFile?.absolutePath ?: ""
        result.success(zipPath)
    }
}
