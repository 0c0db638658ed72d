package guru.core.analytics.data.api.logging

/** How much [LoggingInterceptor] logs: nothing, or one line per request and per response. */
enum class Level {
    /**
     * NONE makes the interceptor pass calls on without logging or timing.
     */
    NONE,
    BASIC,
}
