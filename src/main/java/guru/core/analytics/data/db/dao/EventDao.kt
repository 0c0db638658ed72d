/*
 * Keeps analytics events in the Room table Event, where status 0 marks a pending row and 0x01 a
 * row taken for upload under the current EventInfoStore.SESSION. Loaders read pending rows ordered
 * by priority, then by at, and mark them in one transaction, so the rows a caller gets are the
 * rows it claims. updateEventDefault puts rows back to pending. deleteExpiredEvents removes old
 * rows, then frees rows left marked by other sessions.
 */
package guru.core.analytics.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.store.EventInfoStore

@Dao
abstract class EventDao {

    companion object {
        private const val TAG = "EventDao"
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun addEvent(event: EventEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun addEvents(events: List<EventEntity>)

    @Query("SELECT count(id) FROM Event WHERE status = 0")
    abstract fun getEventCount(): LiveData<Long>

    /**
     * Keeps the newest max rows by at. With 120 rows and max 100, the offset subquery yields the
     * 20 oldest at values, and every row carrying one of those values is deleted. With 100 rows or
     * fewer, nothing is removed.
     */
    @Query("DELETE FROM Event WHERE (SELECT count(id) FROM Event) > :max AND at IN (SELECT at FROM Event ORDER BY at DESC LIMIT(SELECT count(id) FROM Event) OFFSET :max)")
    @Transaction
    abstract fun deleteExceedEvents(max: Int)

    /**
     * 删除过期事件
     * @return deleteExpiredCount 删除过期事件数量，resetEventStateCount 重设状态事件数
     */
    @Transaction
    open fun deleteExpiredEvents(timestamp: Long): Pair<Int, Int> {
        val deleteExpiredCount = deleteEvents(timestamp)
        // Runs after the delete: rows still marked by an earlier session go back to status 0, so
        // they are loaded again.
        val resetEventStateCount = resetEventStateExceptSession(EventInfoStore.SESSION)
        return deleteExpiredCount to resetEventStateCount
    }

    @Query("DELETE FROM Event WHERE at < :timestamp")
    abstract fun deleteEvents(timestamp: Long): Int

    @Query("SELECT * FROM Event WHERE status = 0 ORDER BY priority ASC, at ASC")
    abstract fun getAllEvents(): List<EventEntity>

    /**
     * 查询指定数量未上传的事件
     */
    @Query("SELECT * FROM Event WHERE status = 0 ORDER BY priority ASC, at ASC LIMIT :limit")
    abstract fun getEvents(limit: Int): List<EventEntity>

    /**
     * 加载所有事件, 并标记状态为上传中
     */
    @Transaction
    open fun loadAndMarkAllUploadEvents(): List<EventEntity> {
        return getAllEvents().apply {
            updateEventUploading(this)
        }
    }

    /**
     * 加载指定数量事件, 并标记状态为上传中
     */
    @Transaction
    open fun loadAndMarkUploadEvents(limit: Int): List<EventEntity> {
        return getEvents(limit).toMutableList().apply {
            updateEventUploading(this)
        }
    }

    fun updateEventUploading(events: List<EventEntity>) {
        val keys = getIds(events)
        updateEventState(0x01, EventInfoStore.SESSION, keys)
    }

    fun updateEventDefault(events: List<EventEntity>) {
        val keys = getIds(events)
        updateEventState(0x00, EventInfoStore.SESSION, keys)
    }

    private fun getIds(events: List<EventEntity>): Array<String> {
        return events.map { item ->
            item.id
        }.toTypedArray()
    }

    /**
     * Overwrites status on every row, with no session or id filter.
     */
    @Query("UPDATE Event SET status = :status")
    abstract fun updateEventState(status: Int): Int

    @Query("UPDATE Event SET status = 0 WHERE session != :exceptSession")
    abstract fun resetEventStateExceptSession(exceptSession: String): Int

    @Query("UPDATE Event SET status = :status, session = :session WHERE id in (:keys)")
    abstract fun updateEventState(status: Int, session: String, keys: Array<String>)

    @Delete
    @Transaction
    abstract fun deleteEvents(events: List<EventEntity>)
}
