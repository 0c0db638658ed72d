// Stand-in for the TradPlus SDK (an ad service, not reachable here): it keeps what it is given.
package com.tradplus.ads.base.network.response;

/** What ad requests tell of the user. */
public class UserDataInfo {
    private String advertisingToken;

    public String getAdvertisingToken() {
        return advertisingToken;
    }

    public void setAdvertisingToken(String advertisingToken) {
        this.advertisingToken = advertisingToken;
    }
}
