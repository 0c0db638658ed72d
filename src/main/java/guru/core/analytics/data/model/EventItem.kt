package guru.core.analytics.data.model

/** An event as it was logged, before it is stored. */
data class EventItem(
    val eventName: String,
    val params: String? = null,
    val extraValues: String? = null,
    val value: Number? = null,
    val parameters: Map<String, Any>? = null,
)
