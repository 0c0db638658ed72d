/*
 * Holds three event counts, each zero by default, printed by toString as comma-separated
 * name=value pairs.
 */
package guru.core.analytics.data.db.model

data class EventStatistic(
    val eventCountAll : Int = 0,
    val eventCountDeleted : Int = 0,
    val eventCountUploaded : Int = 0
) {
    override fun toString(): String {
        return "eventCountAll=$eventCountAll, eventCountDeleted=$eventCountDeleted, eventCountUploaded=$eventCountUploaded"
    }
}
