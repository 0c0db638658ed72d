package guru.core.analytics.data.model

/** A copy of [GuruAnalyticsAudit]'s flags and counters at one moment; its JSON is the audit. */
data class GuruAnalyticsAuditSnapshot(
    val initialized: Boolean,
    val engineInitialized: Boolean,
    val useCronet: Boolean,
    val eventDispatcherStarted: Boolean,
    val fgHelperInitialized: Boolean,
    val networkAvailable: Boolean,
    val total: Int,
    val deleted: Int,
    val uploaded: Int,
    val sessionUploaded: Int,
    val sessionDeleted: Int,
    val sessionTotal: Int,
    val uploadReady: Boolean,
    val dnsMode: Int,
    val serverIp: String,
)
