// Stand-in for TradPlus (ad mediation SDK, not served here): a loaded banner.
package com.tradplus.ads.base.adapter.banner;

import android.view.View;

public class TPBannerAdImpl {
    private final Object networkObj;
    private final View renderView;

    public TPBannerAdImpl(Object networkObj, View renderView) {
        this.networkObj = networkObj;
        this.renderView = renderView;
    }

    public Object getNetworkObj() {
        return networkObj;
    }

    public View getRenderView() {
        return renderView;
    }
}
