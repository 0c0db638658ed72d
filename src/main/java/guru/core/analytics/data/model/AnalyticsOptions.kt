/*
 * Per-event options carrying a priority annotated with EventPriority, which defaults to 10.
 */
package guru.core.analytics.data.model

import guru.core.analytics.data.db.model.EventPriority

data class AnalyticsOptions(@EventPriority val priority: Int = 10)
