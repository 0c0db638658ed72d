/*
 * Keeps process-wide audit counters and flags for the analytics pipeline as plain mutable fields.
 * snapshot() copies their current values into a GuruAnalyticsAuditSnapshot on demand.
 */
package guru.core.analytics.data.model

object GuruAnalyticsAudit {
    var total = 0
    var deleted = 0
    var initialized = false
    var engineInitialized = false
    var useCronet = false
    var enabledCronet = false
    var eventDispatcherStarted = false
    var fgHelperInitialized = false
    var networkAvailable = false
    var uploaded = 0
    var sessionDeleted = 0
    var sessionUploaded = 0
    var sessionTotal = 0
    var uploadReady = false
    var dnsMode = 0
    var serverIp: String = ""


    /**
     * Reads the listed fields at call time, so a returned snapshot keeps those values even if the
     * fields change afterwards.
     */
    fun snapshot(): GuruAnalyticsAuditSnapshot {
        return GuruAnalyticsAuditSnapshot(initialized, engineInitialized, useCronet, eventDispatcherStarted,
            fgHelperInitialized, networkAvailable, total, deleted, uploaded, sessionUploaded, sessionDeleted, sessionTotal, uploadReady, dnsMode, serverIp)
    }
}
