package guru.core.consent.gdpr

import android.app.Activity
import com.google.android.ump.FormError

/**
 * One consent request: the activity it runs on, the debug geography and test devices it is made
 * with, and who hears how it ends.
 */
class ConsentRequest private constructor(
    internal val activity: Activity,
    /** UMP's debug geography (ConsentDebugSettings.DebugGeography), or null for none. */
    internal val debugGeography: Int?,
    /** Hashed ids of the devices that count as test devices. */
    internal val deviceIds: Set<String>,
    internal val listener: Listener?,
    internal val gatheringCompleteListener: OnConsentGatheringCompleteListener?,
) {
    /** Hears a request made through [GdprHelper]. */
    interface Listener {
        /** The request ended with this consent status (UMP's ConsentStatus). */
        fun onConsentResult(consent: Int)

        /** A consent form is shown. */
        fun onConsentImpression()

        /** Consent information could not be loaded. */
        fun onConsentLoadFailure()
    }

    /** Hears that gathering ended: [error] is null, or why it stopped. */
    fun interface OnConsentGatheringCompleteListener {
        fun onConsentGatheringComplete(error: FormError?)
    }

    class Builder(private val activity: Activity) {
        private var debugGeography: Int? = null
        /**
         * A set, so an id added twice is kept once.
         */
        private val deviceIds = mutableSetOf<String>()
        private var listener: Listener? = null
        private var gatheringCompleteListener: OnConsentGatheringCompleteListener? = null

        fun debugGeography(debugGeography: Int?) = apply { this.debugGeography = debugGeography }

        fun addDeviceIds(deviceIds: Collection<String>) = apply { this.deviceIds += deviceIds }

        fun withListener(listener: Listener) = apply { this.listener = listener }

        fun withConsentGatheringCompleteListener(listener: OnConsentGatheringCompleteListener) =
            apply { gatheringCompleteListener = listener }

        /**
         * The ids are copied, so later addDeviceIds calls on the builder don't change a built
         * request.
         */
        fun build() = ConsentRequest(activity, debugGeography, deviceIds.toSet(), listener, gatheringCompleteListener)
    }

    /** Tells the listeners, once, that the request ended: with [error], or with consent [status]. */
    internal fun complete(error: FormError?, status: Int) {
        // The gathering listener hears every end; the other listener hears either a result or a
        // failure.
        gatheringCompleteListener?.onConsentGatheringComplete(error)
        // Any error, a form error included, goes to onConsentLoadFailure.
        if (error == null) listener?.onConsentResult(status) else listener?.onConsentLoadFailure()
    }
}
