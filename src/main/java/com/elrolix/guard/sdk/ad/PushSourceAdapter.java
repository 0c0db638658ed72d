package com.elrolix.guard.sdk.ad;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;

import guard.sdk.internal.impl.net.PushSourceRequest;

/**
 * Base of the guard's handlers, one per network, ad type and network SDK version
 * (`<type>/<Type>_<Network>_<version>` under each network's package). A handler walks the network's
 * ad object behind a TradPlus adapter and pushes what it finds to the guard backend.
 */
public abstract class PushSourceAdapter {
    /** The ad as TradPlus reported it; set by parse. */
    protected TPAdInfo tpAdInfo;
    /** The network SDK's version; set by parse. */
    protected String sdkVersion;

    /** The network's ad object that this handler walks. */
    public abstract Object getNetworkObject(TPBaseAdapter adapter);

    /** Walks the ad of the TradPlus adapter `adapter` and pushes what it finds. */
    public abstract void parse(Object adapter, TPAdInfo tpAdInfo, String sdkVersion);

    /** The banner that a TradPlus banner adapter keeps in one of its fields, or null. */
    protected TPBannerAdImpl getBannerAd(TPBaseAdapter adapter) {
        // Superclasses are walked too, since the banner field may be declared on a parent of the
        // adapter's class.
        for (Class<?> type = adapter.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Matches fields typed TPBannerAdImpl or a subtype; the first non-null one is
                // returned.
                if (!TPBannerAdImpl.class.isAssignableFrom(field.getType())) continue;
                try {
                    // Needed before get on a private field; if it fails, the error is printed and
                    // the next field is tried.
                    field.setAccessible(true);
                    Object banner = field.get(adapter);
                    if (banner != null) return (TPBannerAdImpl) banner;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** The network's native ad that a TradPlus native adapter exposes, or null. */
    protected Object getNativeAd(TPBaseAdapter adapter) {
        return adapter.getNetworkObjectAd();
    }

    /** Sends what this handler found (`json`) to the guard backend, with the ad's format and SDK version. */
    protected void pushSourceData(String json) {
        // tpAdInfo must already be set by parse, or this throws NullPointerException. The
        // handler's simple class name identifies it to the backend.
        new PushSourceRequest().send(getClass().getSimpleName(), tpAdInfo.format, sdkVersion, json);
    }
}
