/*
 * Pushes the ad JSON behind a loaded AppLovin banner served through TradPlus. parse records the ad
 * info and SDK version, then gets the banner's network object, or its render view if that is
 * absent. The result goes through parseBanner to parseApplovinBannerClass. That method reads one
 * private field and climbs three superclasses to the JSONObject held in adObject. It converts that
 * object with AdObjectConverter, logs the result under the PushSourceRequest tag and pushes the
 * same string.
 */
package com.elrolix.guard.sdk.ad.applovin.banner;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;
import internal.core.ad.source.util.AdObjectConverter;

import android.util.Log;
import android.view.View;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class Banner_Applovin_11_7_0 extends PushSourceAdapter {

    // Reads the AppLovin banner's ad JSON from its internal ad object
    private void parseApplovinBannerClass(Object networkObj) {
        try {
            Field field = networkObj.getClass().getDeclaredField("a");
            field.setAccessible(true);
            Object adHolder = field.get(networkObj);
            // getDeclaredField ignores inherited fields, so the lookup must start exactly three
            // levels above the holder's runtime class. A different hierarchy depth throws
            // NoSuchFieldException, which is caught below.
            field = adHolder.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("adObject");
            field.setAccessible(true);
            // A value that is not a JSONObject throws ClassCastException here, before anything is
            // logged or pushed.
            JSONObject adObject = (JSONObject) field.get(adHolder);
            String s = AdObjectConverter.convert(adObject).toString();
            // The full payload is written to logcat at info level before it is pushed.
            Log.i("PushSourceRequest", s);
            pushSourceData(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void parseBanner(Object networkObj) {
        parseApplovinBannerClass(networkObj);
    }

    @Override
    public Object getNetworkObject(TPBaseAdapter adapterObj) {
        TPBannerAdImpl tpBannerAd = getBannerAd(adapterObj);
        Object networkObj = null;
        // The network object wins over the render view. With neither, null is returned, and the
        // reflective walk then fails on its first getClass call inside the try.
        if (tpBannerAd != null) {
            networkObj = tpBannerAd.getNetworkObj();
            if (networkObj != null) return networkObj;
            View renderView = tpBannerAd.getRenderView();
            if (renderView != null) {
                networkObj = renderView;
                return networkObj;
            }
        }
        return networkObj;
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        TPBaseAdapter tpBaseAdapter = (TPBaseAdapter) adapterObj;
        Object networkObj = getNetworkObject(tpBaseAdapter);
        parseBanner(networkObj);

    }
}
