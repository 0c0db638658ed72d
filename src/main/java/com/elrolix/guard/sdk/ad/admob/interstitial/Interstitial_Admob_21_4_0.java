/*
 * Pulls the ad response behind a loaded AdMob interstitial served through TradPlus and pushes it
 * as JSON. parse records the ad info and SDK version before anything is pushed. It takes the
 * adapter's network object and passes it to parseAdmobInterstitialClass, which reads five private
 * fields in a fixed order by reflection and serializes the last value with Gson.
 */
package com.elrolix.guard.sdk.ad.admob.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;

public class Interstitial_Admob_21_4_0 extends PushSourceAdapter {
    // Walks the AdMob interstitial's internal fields down to the ad response object
    private void parseAdmobInterstitialClass(Object networkObj){
        try {
            // A null network object fails here with a NullPointerException. Like a missing field
            // or a null link further down, it is caught below, so nothing is pushed.
            Field field = networkObj.getClass().getDeclaredField("zzc");
            field.setAccessible(true);
            Object inner = field.get(networkObj);
            // This field is declared one class up, and getDeclaredField does not search inherited
            // fields, so the lookup has to start from the superclass.
            field = inner.getClass().getSuperclass().getDeclaredField("zza");
            field.setAccessible(true);
            Object delegate = field.get(inner);
            field = delegate.getClass().getDeclaredField("a");
            field.setAccessible(true);
            Object holder = field.get(delegate);
            field = holder.getClass().getDeclaredField("a");
            field.setAccessible(true);
            Object ad = field.get(holder);
            field = ad.getClass().getSuperclass().getDeclaredField("j");
            field.setAccessible(true);
            Object source = field.get(ad);
            pushSourceData(new Gson().toJson(source));
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public Object getNetworkObject(TPBaseAdapter adapterObj) {
        return adapterObj.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        TPBaseAdapter tpBaseAdapter = (TPBaseAdapter) adapterObj;
        Object networkObj = getNetworkObject(tpBaseAdapter);
        parseAdmobInterstitialClass(networkObj);
    }
}
