package guru.core.analytics.handler

/**
 * Codes the SDK reports to its event handlers (the plugin hands them to Dart as `code`):
 * states and events are positive, errors negative.
 */
object AnalyticsCode {
    const val STATE_INITIALIZED = 1
    const val INIT_DEVICE_INFO = 2
    const val PERIODIC_WORK_ENQUEUE = 3
    const val EVENT_LOOKUP = 10

    /**
     * Errors are negative, so listeners can tell them from states by sign.
     */
    const val ERROR_DNS = -10
    const val ERROR_DNS_CACHE = -11
}
