package guru.core.analytics.impl

import android.content.Context
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.DeviceInfoStore
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.utils.GsonUtil
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Where logged events and user properties go: each event is stamped with what travels with it
 * (ids, screen, properties, device info) when it is logged, and stored on the dispatcher thread
 * once [initialize] has run (events logged before wait in memory).
 */
internal object EventSink {
    /** Format version of [EventEntity.json]. */
    private const val VERSION = 1

    /**
     * One thread stores events and runs forceUpload, so an upload asked for after logging comes
     * after the storing.
     */
    private val dispatcher = Executors.newSingleThreadExecutor()
    private val pending = ConcurrentLinkedQueue<EventEntity>()
    @Volatile
    private var context: Context? = null

    /** The engine, once it has started. */
    @Volatile
    var deliverer: EventDeliver? = null

    /** Sets the device info first: the SDK's event handler is in place by now, so it hears it. */
    fun initialize(context: Context, host: String) {
        DeviceInfoStore.setDeviceInfo(context)
        this.context = context.applicationContext
        GuruAnalyticsAudit.eventDispatcherStarted = true
        Timber.tag("EventSink").d("initialize host:$host")
        // Stores the events that waited in memory before initialize.
        dispatcher.execute(::store)
    }

    fun deliverEvent(event: EventItem, options: AnalyticsOptions) {
        // The time is taken when the event is logged, not when it is stored.
        val at = System.currentTimeMillis()
        val json = mapOf(
            "event" to event.eventName,
            "params" to event.parameters,
            "info" to event.params,
            "extra" to event.extraValues,
            "value" to event.value,
            "priority" to options.priority,
            "at" to at,
            "session" to EventInfoStore.SESSION,
            "ids" to mapOf(
                "adId" to EventInfoStore.adId,
                "adjustId" to EventInfoStore.adjustId,
                "deviceId" to EventInfoStore.deviceId,
                "uid" to EventInfoStore.uid,
                "firebaseId" to EventInfoStore.firebaseId,
            ),
            "screen" to EventInfoStore.screen,
            "properties" to EventInfoStore.getProperties(),
            "deviceInfo" to DeviceInfoStore.deviceInfo,
        )
        // Queued first; only store, on the dispatcher, writes it to the database.
        pending += EventEntity(
            UUID.randomUUID().toString(), EventInfoStore.SESSION, GsonUtil.gson.toJson(json), "",
            options.priority, 0, at, event.eventName, VERSION
        )
        // Before initialize events only wait in pending; initialize stores them.
        if (context != null) dispatcher.execute(::store)
    }

    fun deliverProperty(key: String, value: String) = EventInfoStore.setProperty(key, value)

    fun removeProperties(names: Set<String>) = EventInfoStore.removeProperties(names)

    /** Asks the engine to upload, after the events logged so far are stored. */
    fun forceUpload(scene: String) {
        // Nothing happens while no engine has started.
        dispatcher.execute { deliverer?.deliver(scene) }
    }

    private fun store() {
        val context = context ?: return
        // Drains the whole queue into one insert; returns when an earlier store already emptied
        // it.
        val events = generateSequence { pending.poll() }.toList().ifEmpty { return }
        GuruAnalyticsDatabase.initialize(context).eventDao().addEvents(events)
        val preferences = PreferencesManager.getInstance(context)
        GuruAnalyticsAudit.total = (preferences.eventCountAll ?: 0) + events.size
        GuruAnalyticsAudit.sessionTotal += events.size
        preferences.eventCountAll = GuruAnalyticsAudit.total
    }
}
