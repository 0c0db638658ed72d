package guru.core.analytics.data.api

import guru.core.analytics.data.db.model.EventEntity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/** Uploads stored events to the collector that [ServiceLocator] points at now. */
internal class GuruRepository {
    /** True when the collector took the batch (a 2xx answer); false when it refused or could not be reached. */
    fun upload(events: List<EventEntity>): Boolean {
        // Each event's json is already serialized, so the events are joined as text; an empty list
        // sends "[]".
        val body = events.joinToString(",", "[", "]") { it.json }.toRequestBody(JSON)
        // Also catches the IllegalStateException that api() throws before a base URL is set.
        return runCatching { ServiceLocator.api().upload(body).execute().isSuccessful }
            .onFailure { Timber.w(it, "upload of ${events.size} events failed") }
            .getOrDefault(false)
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
