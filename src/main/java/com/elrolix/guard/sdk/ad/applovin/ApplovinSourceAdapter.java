package com.elrolix.guard.sdk.ad.applovin;

/** The AppLovin network: its handlers are in the subpackages of this package, one per ad type. */
public class ApplovinSourceAdapter {
}
