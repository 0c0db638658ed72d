/*
 * Reads one object held inside a native ad's network object and pushes its field values as JSON.
 * parse records the ad info and SDK version, gets the network object from the inherited
 * getNativeAd, and calls parseNative. parseNative walks the fields declared by the object's
 * superclass and takes the first whose type name matches either of two prefixes. It copies every
 * declared field of that value by name and sends the result once through pushSourceData.
 */
package com.elrolix.guard.sdk.ad.pangle.nativead;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class NativeAd_Pangle_5_0_0_9 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        return getNativeAd(adapter);
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        // adapterObj must be a TPBaseAdapter, or this cast throws ClassCastException. Nothing
        // catches it here.
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parseNative(networkObj);
    }

    // Copies the fields of the SDK's ad model object (found by reflection) and pushes them as JSON.
    public void parseNative(Object obj) {
        if (obj != null) {
            try {
                Class<?> superClass = obj.getClass().getSuperclass();
                Field[] fields1 = superClass.getDeclaredFields();
                // A superclass with no declared fields skips both the log and the scan.
                if (fields1.length != 0) {
                    Log.i("PushSourceRequest", "" + fields1.length);
                    for (Field field1 : fields1) {
                        field1.setAccessible(true);
                        Map<String, Object> impressionMap = new HashMap<>();
                        try {
                            String name = field1.getType().getName();
                            // Either prefix matches as a substring. Fields come in
                            // getDeclaredFields order, which Java does not fix, so if both kinds
                            // are present, which one is pushed depends on that order.
                            if (name.contains("com.bytedance.sdk.openadsdk.core.model.o") ||
                                    name.contains("com.bytedance.sdk.openadsdk.core.model.p")) {
                                // A null value makes getClass throw, and the inner catch then
                                // skips to the next field.
                                Object epObj = field1.get(obj);
                                Field[] epFields = epObj.getClass().getDeclaredFields();
                                for (Field epField : epFields) {
                                    epField.setAccessible(true);
                                    impressionMap.put(epField.getName(), epField.get(epObj));
                                }
                            }

                        } catch (Throwable e) {
                            continue;
                        }
                        if (impressionMap.size() > 0) {
                            // Errors from Gson or pushSourceData fall outside the inner try and
                            // end the scan in the outer catch.
                            String impressionJson = new Gson().toJson(impressionMap);
                            pushSourceData(impressionJson);
                            break;
                        }

                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
