/*
 * Pulls the raw JSON data behind a loaded AdMob native ad served through TradPlus and pushes it as
 * a string. parse records the ad info and SDK version and fetches the native ad with getNativeAd.
 * It then goes through parseNative, which skips a null ad, before parseAdmobNativeClass reads five
 * private fields by reflection.
 */
package com.elrolix.guard.sdk.ad.admob.nativead;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class NativeAd_Admob_21_4_0 extends PushSourceAdapter {
    // Walks the AdMob native ad's internal fields down to its JSON data
    private void parseAdmobNativeClass(Object networkObj){
        try {
            Field field = networkObj.getClass().getDeclaredField("zza");
            field.setAccessible(true);
            Object inner = field.get(networkObj);
            field = inner.getClass().getSuperclass().getDeclaredField("zza");
            field.setAccessible(true);
            Object delegate = field.get(inner);
            field = delegate.getClass().getDeclaredField("b");
            field.setAccessible(true);
            Object ad = field.get(delegate);
            field = ad.getClass().getDeclaredField("c");
            field.setAccessible(true);
            Object listener = field.get(ad);
            field = listener.getClass().getDeclaredField("f");
            field.setAccessible(true);
            // The last field is cast straight to JSONObject, so a value of any other type throws
            // ClassCastException, which the catch below absorbs. This payload is pushed through
            // toString rather than Gson.
            JSONObject source = (JSONObject) field.get(listener);
            pushSourceData(source.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public Object getNetworkObject(TPBaseAdapter adapterObj) {
        return getNativeAd(adapterObj);
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        TPBaseAdapter tpBaseAdapter = (TPBaseAdapter) adapterObj;
        Object networkObj = getNetworkObject(tpBaseAdapter);
        parseNative(tpBaseAdapter, networkObj);
    }

    /**
     * Guards against a null ad. Without this check, the reflective walk would start on null and
     * only fail inside the try.
     */
    public void parseNative(TPBaseAdapter tpBaseAdapter, Object networkObj) {
        if (networkObj != null) {
            parseAdmobNativeClass(networkObj);
        }
    }
}
