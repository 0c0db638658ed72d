// Stand-in for TradPlus (ad mediation SDK, not served here): the network adapter base class, as the guard reads it.
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.network.response.ConfigResponse;

/** A network's adapter: each network's subclass answers for the ad it loaded; the base holds none. */
public abstract class TPBaseAdapter {
    /** The waterfall entry (network) the adapter loaded for. */
    public ConfigResponse.WaterfallBean getWaterfallBean() {
        return null;
    }

    /** The network's ad object. */
    public Object getNetworkObjectAd() {
        return null;
    }

    /** The exchange's ad payload. */
    public String getPayLoadStr() {
        return null;
    }
}
