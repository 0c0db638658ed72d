// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.mediation;

/** A mediated network. */
public interface MaxMediatedNetworkInfo {
}
