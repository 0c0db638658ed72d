/*
 * Pulls the ad response behind a loaded AdMob rewarded ad served through TradPlus and pushes it as
 * JSON. parse records the ad info and SDK version, then takes the adapter's network object. It
 * passes that object to parseAdmobRewardClass, which walks four private fields by reflection and
 * serializes the final value with Gson.
 */
package com.elrolix.guard.sdk.ad.admob.reward;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;

public class Reward_Admob_21_4_0 extends PushSourceAdapter {
    // Walks the AdMob rewarded ad's internal fields down to the ad response object
    private void parseAdmobRewardClass(Object networkObj){
        try {
            Field field = networkObj.getClass().getDeclaredField("zzb");
            field.setAccessible(true);
            Object inner = field.get(networkObj);
            field = inner.getClass().getSuperclass().getDeclaredField("zza");
            field.setAccessible(true);
            Object delegate = field.get(inner);
            field = delegate.getClass().getDeclaredField("b");
            field.setAccessible(true);
            Object holder = field.get(delegate);
            // This field lives one class above the holder's runtime class, because
            // getDeclaredField only looks at fields declared on the exact class it is asked about.
            field = holder.getClass().getSuperclass().getDeclaredField("j");
            field.setAccessible(true);
            Object ad = field.get(holder);
            pushSourceData(new Gson().toJson(ad));
        }catch (Throwable e){
            // Null links, missing fields and Gson failures all land here. A failed walk pushes
            // nothing, and the exception never reaches the caller of parse.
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
        parseAdmobRewardClass(networkObj);
    }
}
