// Stand-in for Google's consent SDK (UMP, com.google.android.ump, not served here): no consent form is drawn.
package com.google.android.ump;

/** A consent form; here only the listener that hears it close. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** The form closed: {@code formError} is null, or why it could not be shown. */
        void onConsentFormDismissed(FormError formError);
    }
}
