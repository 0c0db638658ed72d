/*
 * Reports the fields of a model object held by the ad network's interstitial object from a
 * TradPlus adapter. getNetworkObject returns the adapter's network object as is. parse stores the
 * ad info and SDK version and then scans only the object's own declared fields, with no superclass
 * fallback. The first field whose type name contains the model-class string is expanded into a map
 * of its declared fields, serialized with Gson and sent once via pushSourceData.
 */
package com.elrolix.guard.sdk.ad.pangle.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Interstitial_Pangle_5_0_0_9 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        // Nothing is checked here, so a null return passes into parsePangleClass, whose outer
        // catch prints the exception from ad.getClass().
        return adapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        // The cast is outside any try block. An adapterObj of the wrong type throws to the caller.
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
                    // Matching uses contains, so a type name that merely includes this string is
                    // accepted.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.o")) {
                        // If the field is null, getClass() throws, and the inner catch moves to
                        // the next field.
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

                // The map is rebuilt per field, so only the first match with declared fields is
                // pushed before the break.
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
