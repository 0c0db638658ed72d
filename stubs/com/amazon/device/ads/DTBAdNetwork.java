// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** The mediation network that asks Amazon for bids. */
public enum DTBAdNetwork {
    MAX
}
