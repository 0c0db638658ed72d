// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.impl.mediation.AdServer;
import com.applovin.impl.mediation.MediatedAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

/** A banner or MREC ad view: it loads its ad and shows it where the app lays it out. */
public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private String placement;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** An ad view here tells of its load only. */
    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Local extras are read only by mediated networks, and none runs here. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    /** Each load serves one ad here; there is nothing to refresh. */
    public void startAutoRefresh() {
    }

    /**
     * Nothing refreshes in this stub, so stopping does nothing; in MAX a banner refreshes on its
     * own until this is called.
     */
    public void stopAutoRefresh() {
    }

    public void loadAd() {
        MediatedAd requested = new MediatedAd(adUnitId, format, extraParameters);
        requested.setPlacement(placement);
        AdServer.load(getContext(), requested, () -> destroyed ? null : listener, () -> {
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
