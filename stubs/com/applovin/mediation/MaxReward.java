// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.mediation;

/** The reward a rewarded ad grants, as its ad unit defines it. */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
