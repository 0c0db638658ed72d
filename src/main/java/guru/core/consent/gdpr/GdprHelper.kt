package guru.core.consent.gdpr

import android.app.Activity
import com.google.android.ump.UserMessagingPlatform

/** GDPR consent for callers that hold no [ConsentManager]. */
object GdprHelper {
    /** Runs the consent flow on the request's activity; its listener hears the outcome. */
    fun request(request: ConsentRequest) = ConsentManager(request.activity).gather(request)

    /** Forgets the consent given, so the next request asks again. */
    fun reset(activity: Activity) = UserMessagingPlatform.getConsentInformation(activity).reset()
}
