// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.sdk;

/** The configuration the SDK was initialized with, as its listener gets it. */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
