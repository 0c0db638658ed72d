package guru.core.analytics.data.db.model

/** An event's upload priority: lower values are uploaded first; 10 is the default. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class EventPriority
