/*
 * Pushes the field values of one object inside a native ad's network object as JSON. parse saves
 * the ad info and SDK version, fetches the network object through the inherited getNativeAd, and
 * calls parseNative. parseNative looks in the object's superclass for the field named b, copies
 * every field declared by its value's runtime class, and pushes that map once.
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

public class NativeAd_Pangle_5_4_0_8 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        return getNativeAd(adapter);
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parseNative(networkObj);
    }

    // Copies the fields of the SDK's ad model object (found by reflection) and pushes them as JSON.
    public void parseNative(Object obj) {
        if (obj != null) {
            try {
                Class<?> superClass = obj.getClass().getSuperclass();
                Field[] fields1 = superClass.getDeclaredFields();
                // An empty field array simply skips the loop, and no field count is logged in this
                // file.
                for (Field field1 : fields1) {
                    field1.setAccessible(true);
                    Map<String, Object> impressionMap = new HashMap<>();
                    try {
                        // Only a field with exactly this name is read, and its declared type is
                        // not checked.
                        if (field1.getName().equals("b")) {
                            Object epObj = field1.get(obj);
                            Field[] epFields = epObj.getClass().getDeclaredFields();
                            for (Field epField : epFields) {
                                epField.setAccessible(true);
                                String fieldName = epField.getName();
                                // Each name is logged before its value is read, so a name can
                                // appear in the log even when the read then fails and the map is
                                // dropped.
                                Log.i("pushsource", "fname = " + fieldName);
                                impressionMap.put(fieldName, epField.get(epObj));
                            }
                        }

                    } catch (Throwable e) {
                        continue;
                    }
                    // If b holds null or a value with no declared fields, the map stays empty and
                    // nothing is pushed.
                    if (impressionMap.size() > 0) {
                        String impressionJson = new Gson().toJson(impressionMap);
                        pushSourceData(impressionJson);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
