/*
 * Reports the fields of one element inside a list held by the ad network's interstitial object,
 * taken from a TradPlus adapter. parse stores the ad info and SDK version and then reflects over
 * the network object's declared fields. The first field whose type name contains the model-class
 * string is opened, and its field named "f" is read as a List. The declared fields of that list's
 * first element go into a map, which Gson serializes and pushSourceData receives once.
 */
package com.elrolix.guard.sdk.ad.pangle.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interstitial_Pangle_5_1_0_6 extends PushSourceAdapter {
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        return adapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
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
                    // The string is matched with contains, so any type name that includes it
                    // qualifies.
                    if (typeName.contains("com.bytedance.sdk.openadsdk.core.model.a")) {
                        Object object = field.get(ad);
                        Class<?> fClass = object.getClass();
                        Field[] fClassFields = fClass.getDeclaredFields();
                        for (Field classField : fClassFields) {
                            classField.setAccessible(true);
                            String fieldName = classField.getName();
                            if(fieldName.equals("f")){
                                //这个字段是一个list
                                List<?> list=(List<?>)classField.get(object);
                                // The loop runs once, so only index 0 is read. An empty list
                                // throws IndexOutOfBoundsException and a null list throws
                                // NullPointerException, and the inner catch skips to the next
                                // outer field for either.
                                for(int i=0;i<1;i++){
                                    // A null first element fails at getClass(), which is caught in
                                    // the same way.
                                    Object o=list.get(i);
                                    Class<?> clazz = o.getClass();
                                    Field[] clazzFields = clazz.getDeclaredFields();
                                    for (Field f : clazzFields) {
                                        f.setAccessible(true);
                                        // Fields are copied from the list element, not from the
                                        // object that holds the list.
                                        objectMap.put(f.getName(), f.get(o));
                                    }
                                }
                                // The search of the object's fields stops once "f" has been
                                // handled, even if nothing was copied.
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    continue;
                }

                // Only a non-empty map is pushed, and the break ends the outer scan after that
                // single push.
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
