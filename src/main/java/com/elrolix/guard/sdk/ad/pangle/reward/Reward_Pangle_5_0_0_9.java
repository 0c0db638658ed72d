/*
 * Sends one JSON snapshot of an object held inside a rewarded ad's network object. parse stores
 * the ad info and SDK version, gets the network object from getNetworkObjectAd, and hands it to
 * parsePangleClass. parsePangleClass looks through that object's own declared fields for one whose
 * type name matches, copies all declared fields of its value by name, and pushes the first
 * non-empty result.
 */
package com.elrolix.guard.sdk.ad.pangle.reward;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Reward_Pangle_5_0_0_9 extends PushSourceAdapter {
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

    // Copies the fields of the SDK's ad model object (found by reflection) and pushes them as JSON.
    private void parsePangleClass(Object obj) {
        try {
            // This scans obj's own class, not its superclass. A null obj fails here and is
            // reported only through printStackTrace.
            Field[] fields1 = obj.getClass().getDeclaredFields();
            for (Field field1 : fields1) {
                field1.setAccessible(true);
                Map<String, Object> impressionMap = new HashMap<>();
                try {
                    String name = field1.getType().getName();
                    // The match is a substring test on the field's declared type name. A null
                    // value in a matching field throws at getClass, and the scan moves on to the
                    // next field.
                    if (name.contains("com.bytedance.sdk.openadsdk.core.model.o")) {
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
                // The break limits each call to one push, and exceptions from Gson or
                // pushSourceData end the scan in the outer catch.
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
