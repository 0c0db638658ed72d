/*
 * Reports the internal fields of a model object held by the ad network's banner object, found
 * through a TradPlus banner adapter. parse saves the ad info and SDK version, resolves the network
 * object (network object first, render view second), then walks its fields by reflection. The walk
 * falls back one level to the superclass when the class declares no fields. It accepts a field
 * whose type name contains either of two model-class strings. The first such field with declared
 * fields is serialized by Gson and sent once through pushSourceData.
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

public class Banner_Pangle_5_0_0_9 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        TPBannerAdImpl tpBannerAd = getBannerAd(adapter);
        // A null result here makes parse pass null on, and the reflection step catches and prints
        // the resulting exception.
        if (tpBannerAd != null) {
            Object view = tpBannerAd.getNetworkObj();
            if (view != null) {
                return view;
            }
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
        // The cast sits outside any try block, so an adapterObj that is not a TPBaseAdapter throws
        // to the caller.
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parsePangleClass(networkObj);
    }

    private void parsePangleClass(Object ad) {
        try {
            Class<?> adClass = ad.getClass();

            Field[] fields = adClass.getDeclaredFields();
            // Only the direct superclass is tried, and field.get(ad) works on its fields because
            // ad is an instance of it.
            if (fields.length == 0) {
                Class<?> superClass = adClass.getSuperclass();
                fields = superClass.getDeclaredFields();
            }
            if(fields.length == 0){
                return;
            }
            Log.i("PushSourceRequest", ""+fields.length);
            for (Field field : fields) {
                field.setAccessible(true);
                Map<String, Object> objectMap = new HashMap<>();
                try {
                    String typeName = field.getType().getName();
                    // Either string is enough. If both kinds of field exist, whichever
                    // getDeclaredFields lists first wins, and Java does not guarantee that order.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.o")
                        || typeName.contains("com.bytedance.sdk.openadsdk.core.model.p")) {
                        // A null value fails at getClass(), and the inner catch continues with the
                        // next field.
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

                // A Gson failure here is outside the inner catch, so the outer catch ends the
                // whole scan without pushing.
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
