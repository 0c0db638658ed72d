// Stand-in for Google's consent SDK (UMP, com.google.android.ump, not served here): no consent form is drawn.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

/** The user's consent status, kept in SharedPreferences; the IAB TCF keys go to the default ones. */
public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String STATUS = "consent_status";
    private static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    private static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    /** The TCF v2.2 purposes, 1 to 11. */
    private static final int PURPOSES = 11;

    private final SharedPreferences status;
    private final SharedPreferences tcf;

    ConsentInformation(Context context) {
        status = context.getSharedPreferences("com.google.android.ump", Context.MODE_PRIVATE);
        tcf = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Decides, on the main looper, whether consent is required: in the EEA (the debug geography) it
     * is until obtained, elsewhere it is not. With no active network it fails with INTERNET_ERROR.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(
                    new FormError(FormError.ErrorCode.INTERNET_ERROR, "No active network connection.")));
            return;
        }
        ConsentDebugSettings debug = params.getConsentDebugSettings();
        // Without the EEA debug geography this stub always answers NOT_REQUIRED, while UMP decides
        // by where the device really is.
        if (debug == null || debug.getDebugGeography() != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) {
            setStatus(ConsentStatus.NOT_REQUIRED);
        } else if (getConsentStatus() != ConsentStatus.OBTAINED) {
            setStatus(ConsentStatus.REQUIRED);
        }
        main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return status.getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int consentStatus = getConsentStatus();
        return consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED;
    }

    /** Forgets the status and the TCF keys, as if no update had been made. */
    public void reset() {
        status.edit().clear().apply();
        tcf.edit().remove(PURPOSE_CONSENTS).remove(GDPR_APPLIES).apply();
    }

    /** Where consent is required (or was obtained there), the user gives it to every purpose. */
    boolean obtainIfRequired() {
        int consentStatus = getConsentStatus();
        if (consentStatus != ConsentStatus.REQUIRED && consentStatus != ConsentStatus.OBTAINED) {
            return false;
        }
        setStatus(ConsentStatus.OBTAINED);
        tcf.edit().putString(PURPOSE_CONSENTS, "1".repeat(PURPOSES)).putInt(GDPR_APPLIES, 1).apply();
        return true;
    }

    private void setStatus(int consentStatus) {
        status.edit().putInt(STATUS, consentStatus).apply();
    }
}
