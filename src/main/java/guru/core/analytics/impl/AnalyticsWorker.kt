package guru.core.analytics.impl

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.local.PreferencesManager

/**
 * The periodic background upload ("AnalyticsUploader"): hands the stored events to the running
 * engine, or, in a process that WorkManager started on its own, to an engine set up from the
 * stored settings (base URL, dnsMode, upload addresses). Retries when the collector refuses.
 */
internal class AnalyticsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // The running engine when one has started in this process; otherwise a new engine that is
        // never started and uploads only when asked here.
        val deliverer = EventSink.deliverer ?: standalone()
        return if (deliverer.deliver("worker").get()) Result.success() else Result.retry()
    }

    private fun standalone(): EventDeliver {
        val stored = PreferencesManager.getInstance(applicationContext)
        ServiceLocator.dnsMode = stored.dnsMode ?: 0
        // Stored addresses are joined by "|"; empty pieces are dropped.
        ServiceLocator.uploadIpAddress = stored.uploadIpAddressList?.split("|")?.filter { it.isNotEmpty() }
        return EventEngine(applicationContext, 25, 45L, 7, ServiceLocator.provideGuruRepository(applicationContext, null))
    }
}
