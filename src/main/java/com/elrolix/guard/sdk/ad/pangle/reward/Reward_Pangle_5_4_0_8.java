/*
 * Pushes the field values of the first element of a list held two levels inside a rewarded ad's
 * network object. parse stores the ad info and SDK version, gets the network object from
 * getNetworkObjectAd, and calls parsePangleClass. parsePangleClass finds a field whose declared
 * type name matches, reads the field named d on its value as a List, and copies every declared
 * field of element 0 into a map. That map is pushed as JSON once.
 */
package com.elrolix.guard.sdk.ad.pangle.reward;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reward_Pangle_5_4_0_8 extends PushSourceAdapter {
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
                    // The declared type is matched by substring, so any type name starting with
                    // this text counts.
                    if (name.contains("com.bytedance.sdk.openadsdk.core.f0.a")) {
                        Object epObj = field1.get(obj);
                        Field[] epFields = epObj.getClass().getDeclaredFields();
                        for (Field epField : epFields) {
                            epField.setAccessible(true);
                            String fname = epField.getName();
                            // Only the field named d is used. Its value must be a non-empty List;
                            // otherwise the cast or get(0) throws and this outer field is skipped.
                            if(fname.equals("d")){
                                Object epepObj = ((List) epField.get(epObj)).get(0);
                                Field[] epepFields = epepObj.getClass().getDeclaredFields();
                                for (Field ff :epepFields) {
                                    ff.setAccessible(true);
                                    String ffname = ff.getName();
                                    // Each name is logged before its value is read, so a logged
                                    // name does not prove that the read succeeded.
                                    Log.i("pushsource","fname = " + ffname);
                                    impressionMap.put(ff.getName(), ff.get(epepObj));
                                }
                                // Further fields of the matched value are not examined once d has
                                // been handled.
                                break;
                            }
                        }
                    }

                } catch (Throwable e) {
                    continue;
                }
                // The map is still empty when d is missing, and the scan then tries the next outer
                // field.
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
