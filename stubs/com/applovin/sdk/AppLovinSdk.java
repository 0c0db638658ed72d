// Stand-in for AppLovin MAX (ad SDK, not served here).
package com.applovin.sdk;

public class AppLovinSdk {
    public static final String VERSION = "12.2.0";
}
