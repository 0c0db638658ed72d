/*
 * Reports the internal fields of a model object held by the ad network's banner object, reached
 * through a TradPlus banner adapter. parse records the ad info and SDK version, gets the network
 * object (the render view serves only as a fallback), and then reflects over it. The scan checks
 * the declared fields, or the direct superclass's fields if there are none. It selects the field
 * by name rather than by type. That field's declared fields are logged one by one, collected into
 * a map and pushed once as Gson JSON.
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

public class Banner_Pangle_5_4_0_8 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        TPBannerAdImpl tpBannerAd = getBannerAd(adapter);
        // With no banner adapter the method returns null, and the later ad.getClass() throws
        // inside the caught region of parsePangleClass.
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
        // The cast is outside any try block. An adapterObj that is not a TPBaseAdapter throws to
        // the caller.
        Object networkObj = getNetworkObject((TPBaseAdapter) adapterObj);
        parsePangleClass(networkObj);
    }

    private void parsePangleClass(Object ad) {
        try {
            Class<?> adClass = ad.getClass();

            Field[] fields = adClass.getDeclaredFields();
            // 取不到时，向上寻找父类
            if (fields.length == 0) {
                // Only one level up is searched, and reading these fields with field.get(ad) works
                // because ad is an instance of the superclass.
                Class<?> superClass = adClass.getSuperclass();
                fields = superClass.getDeclaredFields();
            }
            // No fields even after the step up means there is nothing to match, so nothing is
            // pushed.
            if (fields.length == 0) {
                return;
            }
            Log.i("PushSourceRequest", "" + fields.length);
            for (Field field : fields) {
                field.setAccessible(true);
                Map<String, Object> objectMap = new HashMap<>();
                try {
                    // Selection depends only on the declared name, so a field of that name is
                    // chosen whatever its type.
                    String fieldName = field.getName();
                    if (fieldName.equals("d")) {// the field being sought is "d"
                        // If the field holds null, getClass() throws, and the inner catch skips
                        // it.
                        Object object = field.get(ad);
                        Class<?> fClass = object.getClass();
                        Field[] fClassFields = fClass.getDeclaredFields();
                        for (Field classField : fClassFields) {
                            classField.setAccessible(true);
                            String name = classField.getName();
                            // Each copied field name is logged before it is added.
                            Log.i("pushsource","fname = "+name);
                            objectMap.put(name, classField.get(object));
                        }
                    }
                } catch (Throwable e) {
                    continue;
                }

                // An empty map comes from a non-matching field or an object with no declared
                // fields. The break makes the first non-empty map the only one pushed.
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
