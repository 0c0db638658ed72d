/*
 * Finds the ad network's banner object behind a TradPlus banner adapter and reports the internal
 * fields of one model object that it holds. parse stores the ad info and SDK version in inherited
 * state, gets the network object through getNetworkObject, then scans it with reflection. The scan
 * takes the first declared field whose type name contains a fixed model-class string. It copies
 * that object's declared fields into a map, serializes the map with Gson and passes the JSON to
 * pushSourceData at most once per call.
 */
package com.elrolix.guard.sdk.ad.pangle.banner;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Banner_Pangle_4_7_0_3 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        TPBannerAdImpl tpBannerAd = getBannerAd(adapter);
        // When getBannerAd yields null, the method returns null. parsePangleClass then throws on
        // ad.getClass(), and its outer catch only prints the stack trace.
        if (tpBannerAd != null) {
            Object view = tpBannerAd.getNetworkObj();
            if (view != null) {
                return view;
            }
            // The render view is used only when getNetworkObj returns null, so the network object
            // takes priority.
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
        // adapterObj must be a TPBaseAdapter, or the cast throws before any parsing starts. This
        // cast is outside the try block, so the exception reaches the caller.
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
                    // Matching uses contains rather than equals, so any type whose name includes
                    // this string qualifies.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.n")) {
                        // If the field holds null, object.getClass() throws, and the inner catch
                        // moves on to the next field.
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

                // Each field gets a fresh map, so only a match with at least one declared field is
                // pushed, and the break stops after that first push.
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
