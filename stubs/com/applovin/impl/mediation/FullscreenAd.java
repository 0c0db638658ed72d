// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.impl.mediation;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

/** A full-screen ad unit (interstitial, rewarded): it holds one loaded ad and shows it once. */
public abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private final Map<String, String> extraParameters = new HashMap<>();
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MediatedAd ad;
    private boolean destroyed;

    protected FullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Local extras are read only by mediated networks, and none runs here. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        MediatedAd requested = new MediatedAd(adUnitId, format, extraParameters);
        AdServer.load(context, requested, () -> destroyed ? null : listener, () -> {
            if (!destroyed) {
                ad = requested;
            }
        });
    }

    /** Shows the loaded ad at {@code placement}: displayed, its revenue, then hidden. It is used up at once. */
    public void showAd(String placement) {
        MediatedAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        shown.setPlacement(placement);
        AdServer.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            onShown(shown);
            listener.onAdHidden(shown);
        });
    }

    /** What the ad does once its revenue is paid, before it is hidden. */
    protected void onShown(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
