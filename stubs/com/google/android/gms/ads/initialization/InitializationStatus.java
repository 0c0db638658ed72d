// Stand-in for Google Mobile Ads (an ad service, not reachable here): it has no ad network to start.
package com.google.android.gms.ads.initialization;

/** How the SDK's adapters started. */
public interface InitializationStatus {
}
