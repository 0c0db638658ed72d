// Stand-in for Amazon Publisher Services (an ad service, not reachable here): it bids nothing.
package com.amazon.device.ads;

/** How rich-media ads are rendered. */
public enum MRAIDPolicy {
    CUSTOM
}
