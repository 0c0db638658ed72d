package com.elrolix.guard.sdk.ad.admob;

/** The AdMob network: its handlers are in the subpackages of this package, one per ad type. */
public class AdmobSourceAdapter {
    /** The Google Mobile Ads version whose ad objects the AdMob handlers walk. */
    public String getSdkVersion() {
        // The exchange handlers state their own version rather than this one.
        return "21.4.0";
    }

    /**
     * The handlers' ad type for a TradPlus ad format ("banner", "interstitial", "rewarded-video",
     * "native", "splash", "in-stream"); "" for any other.
     */
    public String getAdTypeName(String format) {
        // The name is also the handlers' class-name prefix and, lower-cased, their subpackage; ""
        // finds no handler.
        if (format == null) return "";
        switch (format) {
            case "banner": return "Banner";
            case "interstitial": return "Interstitial";
            case "rewarded-video": return "Reward";
            case "native": return "NativeAd";
            case "splash": return "Splash";
            case "in-stream": return "InStream";
            default: return "";
        }
    }
}
