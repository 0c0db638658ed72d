// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** Why a bid request failed. */
public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
