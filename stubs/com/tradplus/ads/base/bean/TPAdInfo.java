// Stand-in for TradPlus (ad mediation SDK, not served here): what a callback says of an ad.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    /** "banner", "interstitial", "rewarded-video", "native", "splash" or "in-stream". */
    public String format;
}
