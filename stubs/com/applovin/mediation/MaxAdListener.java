// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.mediation;

/** What happens to an ad, from load to hidden. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
