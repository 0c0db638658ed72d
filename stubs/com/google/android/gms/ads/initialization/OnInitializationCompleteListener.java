// Stand-in for Google Mobile Ads (an ad service, not reachable here): it has no ad network to start.
package com.google.android.gms.ads.initialization;

/** Told once the SDK has started. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
