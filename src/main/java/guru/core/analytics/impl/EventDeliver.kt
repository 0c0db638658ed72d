package guru.core.analytics.impl

import java.util.concurrent.Future

/** Hands the stored events on to the collector: the engine, which [EventSink] asks to upload. */
internal interface EventDeliver {
    /**
     * Uploads the stored events on the deliverer's own thread; the future answers false when the
     * collector refused a batch (it stays for the next time). [scene] names who asked.
     */
    fun deliver(scene: String): Future<Boolean>
}
