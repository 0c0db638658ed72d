/*
 * Reports the fields of one element of a list held by the ad network's interstitial object,
 * reached through a TradPlus adapter. parse saves the ad info and SDK version, then reflects over
 * the network object's own declared fields with no superclass fallback. The first field whose type
 * name contains the model-class string is opened, and its field named "f" is read as a List. The
 * declared fields of element 0 are logged, gathered into a map, serialized by Gson and passed once
 * to pushSourceData.
 */
package com.elrolix.guard.sdk.ad.pangle.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interstitial_Pangle_5_5_0_3 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        // This passes the adapter's network object straight through, and a null adapter throws
        // outside any try block.
        return adapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        // The unguarded cast lets a wrong-typed adapterObj throw to the caller before any
        // scanning.
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parsePangleClass(networkObj);
    }
    //com.bytedance.sdk.openadsdk.core.model.a
    private void parsePangleClass(Object ad) {
        try {
            Class<?> adClass = ad.getClass();
            Field[] fields = adClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Map<String, Object> objectMap = new HashMap<>();
                try {
                    String typeName = field.getType().getName();
                    // Matching by contains accepts any type name that includes this string.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.a")) {
                        // A null field value fails at getClass(), and the inner catch skips it.
                        Object object = field.get(ad);
                        Class<?> fClass = object.getClass();
                        Field[] fClassFields = fClass.getDeclaredFields();
                        for (Field classField : fClassFields) {
                            classField.setAccessible(true);
                            String fieldName = classField.getName();
                            if(fieldName.equals("f")){
                                //the field is a list
                                List<?> list=(List<?>)classField.get(object);
                                // Only index 0 is read. An empty or null list throws, and the
                                // inner catch moves on to the next outer field.
                                for(int i=0;i<1;i++){
                                    Object o=list.get(i);
                                    Class<?> clazz = o.getClass();
                                    Field[] clazzFields = clazz.getDeclaredFields();
                                    for (Field f : clazzFields) {
                                        f.setAccessible(true);
                                        String name = f.getName();
                                        // Every copied field name of the element is logged first.
                                        Log.i("pushsource","fname = "+name);
                                        objectMap.put(name, f.get(o));
                                    }
                                }
                                // The search stops after "f" even when the element declared no
                                // fields.
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    continue;
                }

                // The break makes the first non-empty map the only push. An exception from Gson
                // reaches the outer catch and stops the scan.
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
