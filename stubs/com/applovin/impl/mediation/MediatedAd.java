// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;

import java.util.HashMap;
import java.util.Map;

/** An ad that the stand-in serves from AppLovin's own network: its unit, format and the extra parameters of its load. */
public class MediatedAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters;
    private String placement;

    public MediatedAd(String adUnitId, MaxAdFormat format, Map<String, String> extraParameters) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.extraParameters = new HashMap<>(extraParameters);
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    /** No creative is served here. */
    @Override
    public String getCreativeId() {
        return null;
    }

    /** Nobody pays for an impression here. */
    @Override
    public double getRevenue() {
        return 0.0;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /** No waterfall runs here. */
    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
