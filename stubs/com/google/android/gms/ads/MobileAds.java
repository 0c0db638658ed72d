// Stand-in for Google Mobile Ads (an ad service, not reachable here): it has no ad network to start.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Starts Google's ad SDK. */
public final class MobileAds {
    private MobileAds() {
    }

    /** Answers on the main looper: nothing is left to start. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
