/*
 * Mutable analytics settings in which every field has a default, so callers set only what they
 * need.
 */
package guru.core.analytics.data.model

/**
 * eventExpiredInDays defaults to 7 and startUploadDelayInSecond to 0, while other numeric fields
 * default to null.
 */
data class AnalyticsInfo(
    var debug: Boolean = false,
    var batchLimit: Int? = null,
    var eventExpiredInDays: Int? = 7,
    var persistableLog: Boolean = true,
    var uploadPeriodInSeconds: Long? = null,
    var startUploadDelayInSecond: Long? = 0L,
    var eventHandlerCallback: ((code: Int, message: String) -> Unit)? = null,
    var isInitPeriodicWork: Boolean = true,
    var uploadEventBaseUrl: String? = null,
    var fgEventPeriodInSeconds: Long? = null,
    var xAppId: String? = null,
    var xDeviceInfo: String? = null,
    var mainProcess: String? = null,
    var isEnableCronet: Boolean? = null,
    var uploadIpAddress: List<String>? = null,
    var dnsMode: Int? = null
)
