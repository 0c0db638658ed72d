// Stand-in for Vungle (ad SDK, not served here): only its version.
package com.vungle.ads;

public class VungleAds {
    public static String getSdkVersion() {
        return "7.1.0";
    }
}
