// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Registers the app with Amazon's ad network; the settings are for its servers, not reached here. */
public final class AdRegistration {
    private static Context context;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.context = context.getApplicationContext();
        return new AdRegistration();
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void useGeoLocation(boolean useGeoLocation) {
    }

    /**
     * Logging is not turned on in this stub, unlike the APS SDK, which then writes its debug log.
     */
    public static void enableLogging(boolean enable) {
    }

    /** Why a bid cannot go out now: the app is not registered or the device is offline; null when it can. */
    static String cannotBid() {
        if (context == null) {
            return "The app is not registered";
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected() ? null : "No network connection";
    }
}
