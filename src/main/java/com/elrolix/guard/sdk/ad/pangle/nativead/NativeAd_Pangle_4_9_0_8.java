/*
 * Reads one object held inside a native ad's network object and pushes its field values as JSON.
 * parse saves the ad info and SDK version in inherited fields, gets the network object from the
 * inherited getNativeAd, and passes it to parseNative. parseNative scans that object's superclass
 * for a field whose type name matches, then copies the value's declared fields into a map and
 * pushes it at most once per call. parseNative catches every error it meets, so none of them
 * reaches the caller.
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

public class NativeAd_Pangle_4_9_0_8 extends PushSourceAdapter {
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
                // Only fields declared by the direct superclass are scanned, not those of obj's
                // own class or of higher ancestors.
                Class<?> superClass = obj.getClass().getSuperclass();
                Field[] fields1 = superClass.getDeclaredFields();
                if (fields1.length != 0) {
                    Log.i("PushSourceRequest", "" + fields1.length);
                    for (Field field1 : fields1) {
                        // This call sits outside the inner try, so if it throws, the outer catch
                        // ends the whole scan instead of skipping one field.
                        field1.setAccessible(true);
                        Map<String, Object> impressionMap = new HashMap<>();
                        try {
                            String name = field1.getType().getName();
                            // This is a substring test, so longer type names that start with this
                            // text match too.
                            if (name.contains("com.bytedance.sdk.openadsdk.core.model.n")) {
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
                        // The map stays empty on no match, on a null value, or after an error
                        // partway through, and the scan then goes on. The break means only the
                        // first filled map is pushed.
                        if (impressionMap.size() > 0) {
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
