// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** A bid, handed on to MAX with the ad load. */
public class DTBAdResponse {
    DTBAdResponse() {
    }
}
