package guru.core.consent.gdpr

import android.app.Activity
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers the user's consent through Google's consent SDK (UMP), showing its forms on [activity].
 */
class ConsentManager(private val activity: Activity) {
    private val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

    /** True once consent is obtained or is not required. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * Updates the consent information as [request] asks, shows the consent form where consent is
     * required, then tells the request's listeners how it ended.
     */
    fun gather(request: ConsentRequest) {
        val debugSettings = ConsentDebugSettings.Builder(activity).apply {
            request.debugGeography?.let { setDebugGeography(it) }
            request.deviceIds.forEach { addTestDeviceHashedId(it) }
        }.build()
        val parameters = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build()
        consentInformation.requestConsentInfoUpdate(activity, parameters, {
            // The impression is reported before the form loads, and only when consent is REQUIRED.
            if (consentInformation.consentStatus == ConsentStatus.REQUIRED) {
                request.listener?.onConsentImpression()
            }
            // When no form is required the callback comes without showing anything, with a null
            // error.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                request.complete(error, consentInformation.consentStatus)
            }
        }, { error -> request.complete(error, consentInformation.consentStatus) })
    }

    /** Shows the privacy-options form; the listener hears once that it closed, with null or the error. */
    fun showPrivacyOptionsForm(activity: Activity, onShowConsentFormListener: (FormError?) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { onShowConsentFormListener(it) }
    }
}
