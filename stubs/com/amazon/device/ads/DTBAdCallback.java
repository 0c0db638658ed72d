// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** The answer to a bid request. */
public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
