// Stand-in for Google's consent SDK (UMP, com.google.android.ump, not served here): no consent form is drawn.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Consent information and forms. With no user here, a form that is shown is accepted. */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** Shows the consent form if consent is required, then closes it with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            information.obtainIfRequired();
        }
        // No form appears, so dismissal is reported at once, where UMP waits for the user to close
        // the form.
        dismiss(listener, null);
    }

    /** The privacy-options form is there only where consent is required; elsewhere INVALID_OPERATION. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismiss(listener, getConsentInformation(activity).obtainIfRequired() ? null
                : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required."));
    }

    private static void dismiss(ConsentForm.OnConsentFormDismissedListener listener, FormError formError) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(formError));
    }
}
