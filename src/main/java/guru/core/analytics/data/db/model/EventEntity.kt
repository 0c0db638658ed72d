/*
 * Row of the Event table that EventDao reads and updates. id is the primary key, so a REPLACE
 * insert with an existing id overwrites that row. status 0 is pending and 1 is claimed, at orders
 * rows and drives expiry and trimming, and lower priority values load first.
 */
package guru.core.analytics.data.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Event")
data class EventEntity(@PrimaryKey
                       @ColumnInfo(name = "id")
                       val id: String,
                       @ColumnInfo(name = "session")
                       val session: String,
                       @ColumnInfo(name = "json")
                       var json: String,
                       @ColumnInfo(name = "ext")
                       val ext: String,
                       @ColumnInfo(name = "priority", defaultValue = "10")
                       val priority: Int,
                       @ColumnInfo(name = "status")
                       val status: Int,
                       @ColumnInfo(name = "at")
                       val at: Long,
                       @ColumnInfo(name = "event")
                       val event: String,
                       @ColumnInfo(name = "version")
                       val version: Int
)
