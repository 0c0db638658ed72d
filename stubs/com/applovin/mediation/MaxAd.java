// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.mediation;

/** An ad that MAX loaded. */
public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getCreativeId();

    /** The revenue of the ad's impression, in US dollars. */
    double getRevenue();

    /** The placement the ad was shown at, or null before it is shown. */
    String getPlacement();

    /** The mediation waterfall that served the ad, or null where none ran. */
    MaxAdWaterfallInfo getWaterfall();
}
