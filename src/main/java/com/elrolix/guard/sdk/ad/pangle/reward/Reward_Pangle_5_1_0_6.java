/*
 * Pushes the field values of the first element of a list found two levels inside a rewarded ad's
 * network object. parse saves the ad info and SDK version, gets the network object from
 * getNetworkObjectAd, and calls parsePangleClass. parsePangleClass finds a field whose type name
 * matches, then the field named f on that value, casts it to a List and copies the declared fields
 * of element 0. Only one map is pushed per call.
 */
package com.elrolix.guard.sdk.ad.pangle.reward;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reward_Pangle_5_1_0_6 extends PushSourceAdapter {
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

    // Copies the fields of the first entry of the SDK's ad model list (found by reflection) and pushes them as JSON.
    private void parsePangleClass(Object obj) {
        try {
            Field[] fields1 = obj.getClass().getDeclaredFields();
            for (Field field1 : fields1) {
                field1.setAccessible(true);
                Map<String, Object> impressionMap = new HashMap<>();
                try {
                    String name = field1.getType().getName();
                    // This is a substring test on the declared type name, so longer names with
                    // this prefix match too.
                    if (name.contains("com.bytedance.sdk.openadsdk.core.model.a")) {
                        Object epObj = field1.get(obj);
                        Field[] epFields = epObj.getClass().getDeclaredFields();
                        for (Field epField : epFields) {
                            epField.setAccessible(true);
                            String fname = epField.getName();
                            if(fname.equals("f")){
                                // Only element 0 is read. An empty list, a value that is not a
                                // List, or a null throws, and the inner catch skips to the next
                                // outer field.
                                Object epepObj = ((List) epField.get(epObj)).get(0);
                                Field[] epepFields = epepObj.getClass().getDeclaredFields();
                                for (Field ff :epepFields) {
                                    ff.setAccessible(true);
                                    impressionMap.put(ff.getName(), ff.get(epepObj));
                                }
                                // The inner loop stops at the first field named f. If no such
                                // field exists, the map stays empty and the outer scan continues.
                                break;
                            }
                        }
                    }

                } catch (Throwable e) {
                    continue;
                }
                // Errors from Gson or pushSourceData are outside the inner try and end the whole
                // scan in the outer catch.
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
