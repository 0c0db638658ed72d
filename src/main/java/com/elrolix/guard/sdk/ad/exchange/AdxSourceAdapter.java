package com.elrolix.guard.sdk.ad.exchange;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;
import com.elrolix.guard.sdk.ad.admob.AdmobSourceAdapter;
import com.elrolix.guard.sdk.factory.PushSourceFactory;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import android.util.Log;

/** TradPlus's exchange (Adx): its handlers are in the subpackages of this package, one per ad type. */
public class AdxSourceAdapter {
    /** Hands the ad to the exchange handler of its format; an ad with no handler is logged and left. */
    public void parse(TPBaseAdapter adapter, TPAdInfo info) {
        // The AdMob names serve the exchange too: "rewarded-video" gives
        // reward.Reward_Exchange_9_6_0 under this package.
        String adType = new AdmobSourceAdapter().getAdTypeName(info.format);
        try {
            PushSourceAdapter handler = PushSourceFactory.create(
                    AdxSourceAdapter.class.getPackage().getName() + "." + adType.toLowerCase() + ".",
                    adType + "_Exchange_9_6_0");
            handler.parse(adapter, info, "9.6.0");
        } catch (Exception e) {
            // Any failure ends here as one log line, whether in the lookup or in the handler's own
            // parse.
            Log.i("PushSourceRequest", "no exchange handler for " + info.format + ": " + e);
        }
    }
}
