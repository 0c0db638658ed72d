/*
 * Holds the string contract shared with the Dart side. It has the method names the plugin
 * dispatches on, the argument and result keys those handlers read or return, and the error codes
 * they report. A name that is changed here must be changed in the Dart caller too, or the call
 * falls through to notImplemented or the argument reads as null.
 */
package guru.core.flutter.analytics.guru_analytics_flutter

object GuruAnalyticsConstants {
    /** Dart層的 *Method* 名稱 */
    object Method {
        /**
         * Each value is matched exactly against MethodCall.method in onMethodCall.
         */
        const val Initialize: String = "initialize"
        const val SetConsents: String = "setConsents"
        const val SetDeviceId: String = "setDeviceId"
        const val SetUid: String = "setUid"
        const val LogEvent: String = "logEvent"
        const val SetAdId: String = "setAdId"
        const val SetAdjustId: String = "setAdjustId"
        const val SetFirebaseId: String = "setFirebaseId"
        const val SetScreen: String = "setScreen"

        /**
         * A missing enabledUpload argument defaults to true, so uploading stays on.
         */
        const val SetEnableUpload: String = "setEnableUpload"
        const val SetUserProperty: String = "setUserProperty"
        const val GetAuditSnapshot: String = "getAuditSnapshot"

        /**
         * After the first successful fetch, the answer is served from a cached field.
         */
        const val GetAppInstanceId: String = "getAppInstanceId"
        const val GetStatistic: String = "getStatistic"

        /**
         * Replies with the zip file's absolute path, or an empty string when no file is produced.
         */
        const val ZipLogs: String = "zipLogs"
    }

    /** Dart層的輸入參數名稱 */
    object FieldName {
        // Common
        const val ENABLED: String = "enabled"

        // Initialize
        const val BATCH_LIMIT: String = "batchLimit"
        /**
         * Sent as an int and widened to Long before it reaches the builder; a missing value is
         * passed on as null.
         */
        const val UPLOAD_PERIOD_IN_SECONDS: String = "uploadPeriodInSeconds"
        const val DELAYED_IN_SECONDS: String = "delayedInSeconds"
        const val EVENT_EXPIRED_IN_DAYS: String = "eventExpiredInDays"

        /**
         * Turns on both debug mode and persistable logging in the builder.
         */
        const val DEBUG: String = "debug"
        const val X_APP_ID: String = "xAppId"
        const val X_DEVICE_INFO: String = "xDeviceInfo"
        const val BASE_URL: String = "baseUrl"
        const val ENABLED_CRONET: String = "enabledCronet"
        const val UPLOAD_IP_ADDRESS: String = "uploadIpAddress"
        /**
         * Read as an int that defaults to 0 and is passed straight to setDnsMode.
         */
        const val DNS_MODE: String = "dnsMode"
        /**
         * Passed to the GuruAnalytics.Builder constructor; a missing value becomes an empty
         * string.
         */
        const val GURU_SDK_VERSION: String = "guruSdkVersion"

        // SetAdId
        const val AD_ID: String = "adId"

        // SetAdjustId
        const val ADJUST_ID: String = "adjustId"

        // SetDeviceId
        const val DEVICE_ID: String = "deviceId"

        // SetUid
        const val USER_ID: String = "userId"

        // SetFirebaseId
        const val FIREBASE_ID: String = "firebaseId"

        // SetScreen
        const val SCREEN: String = "screen"

        // SetEnableUpload
        const val ENABLED_UPLOAD: String = "enabledUpload"

        // SetUserProperty
        const val NAME: String = "name"
        /**
         * Both the name and the value must be non-blank, or the call fails with PROPERTY_ERROR.
         */
        const val VALUE: String = "value"

        // LogEvent
        const val EVENT_NAME: String = "eventName"
        /**
         * Only String, Int, Long, Double and Float values in this map survive; other entries are
         * dropped.
         */
        const val PARAMETERS: String = "parameters"
        /**
         * A missing priority defaults to 10.
         */
        const val PRIORITY: String = "priority"

        // GetStatistic
        const val LOGGED: String = "logged"
        /**
         * LOGGED and UPLOADED are keys in the map returned by getStatistic, not inputs.
         */
        const val UPLOADED: String = "uploaded"

        /**
         * Not read anywhere in the plugin.
         */
        const val MILLISECONDS: String = "milliseconds"
    }

    /**
     * The first value is the error code string that Dart receives in a PlatformException.
     */
    object ErrorCode {
        const val PROPERTY_ERROR: String = "PROPERTY_ERROR"
        const val SUCCESS: String = "SUCCESS"
        /**
         * The string sent is GET_INSTANCE_ID_FAILED, not the constant's name, so Dart must compare
         * against that text.
         */
        const val GET_APP_INSTANCE_ID_FAILED: String = "GET_INSTANCE_ID_FAILED"
    }
}
