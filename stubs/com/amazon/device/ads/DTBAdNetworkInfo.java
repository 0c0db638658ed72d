// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** Which mediation network the app runs. */
public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
