/*
 * Passes the payload string of a TradPlus interstitial adapter to the inherited pushSourceData; no
 * network ad object is read.
 */
package com.elrolix.guard.sdk.ad.exchange.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.text.TextUtils;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

public class Interstitial_Exchange_9_6_0 extends PushSourceAdapter{
    /**
     * Always returns null, because parse takes its data from the adapter's payload rather than
     * from a network ad object.
     */
    @Override
    public Object getNetworkObject(TPBaseAdapter tpBaseAdapter) {
        // 这里不需要做反射处理
        return null;
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String version) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = version;
        if (adapterObj != null) {
            try {
                // 从 TPBaseAdapter 类取值
                TPBaseAdapter tpBaseAdapter = (TPBaseAdapter) adapterObj;
                String payLoadStr = tpBaseAdapter.getPayLoadStr();
                // TextUtils.isEmpty is true for null and for a zero-length string, so only a
                // payload of at least one character is pushed.
                if (!TextUtils.isEmpty(payLoadStr)) {
                    // 子类只要拿到 payLoadStr，交给 pushSourceData 处理即可
                    pushSourceData(payLoadStr);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
