// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.impl.mediation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Where the stand-in's ads come from. A load is answered on the main looper, after the caller's
 * current work: with its ad while the device has an active network connection, else with a
 * MaxError. Every ad requested is kept, with the extra parameters of its load.
 */
public final class AdServer {
    /** The error code of a load that found no network. */
    public static final int NO_NETWORK = -1009;

    /** The ads requested so far, oldest first. */
    public static final List<MediatedAd> requests = new CopyOnWriteArrayList<>();

    private AdServer() {
    }

    /**
     * Asks for {@code ad}. Once it is served, {@code loaded} runs and the listener of that moment
     * (null once the ad is destroyed) hears onAdLoaded; without a network it hears onAdLoadFailed.
     */
    public static void load(Context context, MediatedAd ad, Supplier<? extends MaxAdListener> listener, Runnable loaded) {
        requests.add(ad);
        boolean online = isOnline(context);
        post(() -> {
            MaxAdListener to = listener.get();
            if (online) {
                loaded.run();
                if (to != null) {
                    to.onAdLoaded(ad);
                }
            } else if (to != null) {
                to.onAdLoadFailed(ad.getAdUnitId(), noNetwork());
            }
        });
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static MaxError noNetwork() {
        return new MaxError() {
            @Override
            public int getCode() {
                return NO_NETWORK;
            }

            @Override
            public String getMessage() {
                return "No network connection";
            }

            @Override
            public MaxAdWaterfallInfo getWaterfall() {
                return null;
            }
        };
    }
}
