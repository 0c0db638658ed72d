/*
 * Reports the internal fields of a model object held by the ad network's interstitial object from
 * a TradPlus adapter. getNetworkObject returns the adapter's network object directly, with no
 * fallback. parse saves the ad info and SDK version, then reflects over that object's own declared
 * fields. The first field whose type name contains the model-class string is copied into a map of
 * its declared fields and pushed once as Gson JSON.
 */
package com.elrolix.guard.sdk.ad.pangle.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Interstitial_Pangle_4_7_0_3 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        // A null adapter throws here, outside any try block, straight to the caller.
        return adapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        // The cast is not guarded, so an adapterObj of the wrong type throws to the caller before
        // any reflection.
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parsePangleClass(networkObj);
    }

    private void parsePangleClass(Object ad) {
        try {
            Class<?> adClass = ad.getClass();
            Field[] fields = adClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Map<String, Object> objectMap = new HashMap<>();
                try {
                    String typeName = field.getType().getName();
                    // contains accepts any type name that includes the string, not just an exact
                    // match.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.n")) {
                        // A null field value fails at getClass() and is skipped by the inner
                        // catch.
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

                // Only a non-empty map is pushed, and the break limits each parse call to one
                // push.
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
