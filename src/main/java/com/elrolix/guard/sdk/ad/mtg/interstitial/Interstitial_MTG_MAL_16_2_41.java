/*
 * Pushes the first campaign held by a TradPlus interstitial's MBridge ad object as Gson JSON.
 * parse takes the adapter's network ad object, reads its declared field "a", then that value's
 * declared field "j", and scans the result's declared fields for the first nonempty
 * java.util.List.
 */
package com.elrolix.guard.sdk.ad.mtg.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.List;

public class Interstitial_MTG_MAL_16_2_41 extends PushSourceAdapter{

    /**
     * parse calls this outside any try, so its argument must be a non-null TPBaseAdapter or the
     * exception reaches parse's caller.
     */
    @Override
    public Object getNetworkObject(TPBaseAdapter tpBaseAdapter) {
        return tpBaseAdapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String version) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = version;
        Object networkObject = getNetworkObject((TPBaseAdapter) adapterObj);
        // 此方法后续的反射操作，都是在  networkObject （暴露的广告对象）上处理
        parseNewInterstitialMTGClass("a", "j", networkObject);
    }

    /**
     * A null object, a missing "a" or "j" field, or a null value at either step throws into the
     * outer catch, so nothing is pushed.
     */
    private void parseNewInterstitialMTGClass(String classFieldOne, String classFieldTwo, Object o) {
        try {
            Class clazz = o.getClass();
            Field field1 = clazz.getDeclaredField(classFieldOne);
            field1.setAccessible(true);
            Object wrapperObject = field1.get(o);
            Field field2 = wrapperObject.getClass().getDeclaredField(classFieldTwo);
            if(field2 == null) return;
            field2.setAccessible(true);
            Object finalObject = field2.get(wrapperObject);
            Class finalClass = finalObject.getClass();
            Field[] fields = finalClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    String type = field.getType().getName();
                    // Matches declared type names containing java.util.List: a field declared as
                    // java.util.List qualifies, one declared as java.util.ArrayList does not.
                    if(type.contains("java.util.List")){
                        List campaignExes = (List) field.get(finalObject);
                        // 上报数据信息
                        if (campaignExes != null && campaignExes.size() > 0) {
                            // Only element 0 is sent, and the return limits each call to one push;
                            // null or empty lists fall through to the next field.
                            pushSourceData(new Gson().toJson(campaignExes.get(0)));
                            return;
                        }
                    }
                } catch (Throwable e) {
                    Log.i("PushSourceRequest", "campaignExes3 = "+ o);
                    e.printStackTrace();
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }
}
