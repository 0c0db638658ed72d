package guru.core.analytics.impl

import android.content.Context
import android.net.ConnectivityManager
import guru.core.analytics.data.api.GuruRepository
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * Uploads the stored events: every [uploadPeriodInSecond] seconds once started, and when asked
 * ([deliver]). Each round first deletes the events older than [eventExpiredInDays], then uploads
 * the rest in batches of at most [batchLimit], lower priority values first, until none is left or
 * the collector refuses a batch.
 */
internal class EventEngine(
    private val context: Context,
    private val batchLimit: Int,
    private val uploadPeriodInSecond: Long,
    private val eventExpiredInDays: Int,
    private val repo: GuruRepository,
) : EventDeliver {
    val started = AtomicBoolean(false)
    private val enabled = AtomicBoolean(true)
    /**
     * One thread runs every round, so periodic, requested and re-enabled uploads never overlap.
     */
    private val uploader = Executors.newSingleThreadScheduledExecutor()
    private val preferences = PreferencesManager.getInstance(context)
    private val dao by lazy { GuruAnalyticsDatabase.initialize(context).eventDao() }

    /** Read from the preferences each time, so clearStatistic shows at once. */
    val eventsStatics: EventStatistic
        get() = EventStatistic(
            preferences.eventCountAll ?: 0,
            preferences.eventCountDeleted ?: 0,
            preferences.eventCountUploaded ?: 0
        )

    /** Starts the periodic uploads after [startUploadDelayInSecond] seconds (null: at once). */
    fun start(startUploadDelayInSecond: Long?) {
        // Only the first call starts the engine; later calls do nothing.
        if (!started.compareAndSet(false, true)) return
        EventSink.deliverer = this
        GuruAnalyticsAudit.engineInitialized = true
        GuruAnalyticsAudit.uploadReady = enabled.get()
        uploader.scheduleWithFixedDelay(
            { upload() }, startUploadDelayInSecond ?: 0L, uploadPeriodInSecond, TimeUnit.SECONDS
        )
    }

    /** false holds the uploads (events are still stored); true lets them go at once. */
    fun setEnableUpload(enable: Boolean) {
        enabled.set(enable)
        GuruAnalyticsAudit.uploadReady = enable
        // Enabling runs a round at once instead of waiting for the next period.
        if (enable) uploader.execute { upload() }
    }

    override fun deliver(scene: String): Future<Boolean> {
        Timber.tag("EventEngine").d("deliver: $scene")
        // Queued behind any round already running on the same thread.
        return uploader.submit(Callable { upload() })
    }

    /** One round; false when the collector refused a batch. */
    private fun upload(): Boolean = runCatching {
        // With 7 days the cutoff is now minus 604,800,000 ms; older events are removed.
        val (expired, _) = dao.deleteExpiredEvents(System.currentTimeMillis() - eventExpiredInDays * DAY_MS)
        if (expired > 0) {
            // The running totals live in the preferences; the audit mirrors them.
            GuruAnalyticsAudit.deleted = (preferences.eventCountDeleted ?: 0) + expired
            GuruAnalyticsAudit.sessionDeleted += expired
            preferences.eventCountDeleted = GuruAnalyticsAudit.deleted
        }
        @Suppress("DEPRECATION")
        GuruAnalyticsAudit.networkAvailable =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
        // Checked before each batch, so disabling stops the round after the current batch.
        while (enabled.get()) {
            val events = dao.loadAndMarkUploadEvents(batchLimit)
            if (events.isEmpty()) break
            if (!repo.upload(events)) {
                // A refused batch goes back to its default state, so the next round picks it up
                // again.
                dao.updateEventDefault(events)
                return@runCatching false
            }
            // Deleted only after the collector accepted the batch.
            dao.deleteEvents(events)
            GuruAnalyticsAudit.uploaded = (preferences.eventCountUploaded ?: 0) + events.size
            GuruAnalyticsAudit.sessionUploaded += events.size
            preferences.eventCountUploaded = GuruAnalyticsAudit.uploaded
        }
        true
    }.onFailure { Timber.w(it, "upload round failed") }.getOrDefault(false)

    private companion object {
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
