/*
 * Finds the ad network's banner object behind a TradPlus banner adapter and reports the fields of
 * one model object it holds. parse records the ad info and SDK version, resolves the network
 * object, then scans it by reflection. If the runtime class declares no fields, the scan uses its
 * direct superclass instead. The first field whose type name contains the model-class string is
 * expanded into a map of its own declared fields. That map is sent once as Gson JSON through
 * pushSourceData.
 */
package com.elrolix.guard.sdk.ad.pangle.banner;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Banner_Pangle_4_7_0_8 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        TPBannerAdImpl tpBannerAd = getBannerAd(adapter);
        // A null banner adapter result leads to a null return, which parsePangleClass turns into a
        // caught and printed exception.
        if (tpBannerAd != null) {
            Object view = tpBannerAd.getNetworkObj();
            if (view != null) {
                return view;
            }
            // This is only a fallback for when getNetworkObj returns null.
            view = tpBannerAd.getRenderView();
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        // An adapterObj that is not a TPBaseAdapter fails this cast outside any try block, so the
        // exception reaches the caller.
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parsePangleClass(networkObj);
    }

    private void parsePangleClass(Object ad) {
        try {
            Class<?> adClass = ad.getClass();

            Field[] fields = adClass.getDeclaredFields();
            // The scan moves up exactly one level. field.get(ad) still works on superclass fields
            // because ad is an instance of that superclass.
            if (fields.length == 0) {
                Class<?> superClass = adClass.getSuperclass();
                fields = superClass.getDeclaredFields();
            }
            // Finding no fields even one level up leaves nothing to scan, so the method returns
            // without pushing anything.
            if(fields.length == 0){
                return;
            }
            Log.i("PushSourceRequest", ""+fields.length);
            for (Field field : fields) {
                field.setAccessible(true);
                Map<String, Object> objectMap = new HashMap<>();
                try {
                    String typeName = field.getType().getName();
                    // The type name is matched with contains, so any type name that includes the
                    // string qualifies.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.n")) {
                        // A null field value makes getClass() throw, and the inner catch skips
                        // that field.
                        Object object = field.get(ad);
                        Class<?> fClass = object.getClass();
                        Field[] fClassFields = fClass.getDeclaredFields();
                        for (Field classField : fClassFields) {
                            classField.setAccessible(true);
                            objectMap.put(classField.getName(), classField.get(object));
                        }
                    }
                } catch (Throwable e) {
                    continue;
                }

                // An empty map means this field did not match or had no declared fields. Only a
                // non-empty map is pushed, and the break keeps it to one push.
                if (objectMap.size() > 0) {
                    String jsonValue = new Gson().toJson(objectMap);
                    pushSourceData(jsonValue);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
