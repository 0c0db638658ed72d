// Stand-in for the TradPlus SDK (an ad service, not reachable here): it keeps what it is given.
package com.tradplus.ads.base.network;

import com.tradplus.ads.base.network.response.UserDataInfo;

/** TradPlus's settings for the app's ad requests. */
public class TPSettingManager {
    private static final TPSettingManager instance = new TPSettingManager();
    private UserDataInfo userDataInfo;

    public static TPSettingManager getInstance() {
        return instance;
    }

    public UserDataInfo getUserDataInfo() {
        return userDataInfo;
    }

    public void setUserDataInfo(UserDataInfo userDataInfo) {
        this.userDataInfo = userDataInfo;
    }
}
