// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/** A bid request for a slot. */
public class DTBAdRequest {
    /** Sizes matter to Amazon's servers only. */
    public void setSizes(DTBAdSize... sizes) {
    }

    /** Answers on the main looper: a bid while the device is online, else a failure. */
    public void loadAd(DTBAdCallback callback) {
        String failure = AdRegistration.cannotBid();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) {
                callback.onSuccess(new DTBAdResponse());
            } else {
                callback.onFailure(new AdError(failure));
            }
        });
    }
}
