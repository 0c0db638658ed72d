// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** A slot to bid for: its size and slot id. */
public class DTBAdSize {
    public DTBAdSize(int width, int height, String slotUUID) {
    }
}
