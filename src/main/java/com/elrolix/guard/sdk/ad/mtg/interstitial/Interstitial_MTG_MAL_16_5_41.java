/*
 * Turns the first campaign reached from a TradPlus interstitial's MBridge ad object into a map of
 * field names to values and pushes it as Gson JSON. parse follows the network ad object's declared
 * field "a", then field "o", and the final object's declared fields are scanned for the first
 * nonempty java.util.List, whose element 0 must be a CampaignEx. Its fields are copied into the
 * map except those whose names contain "jump".
 */
package com.elrolix.guard.sdk.ad.mtg.interstitial;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class Interstitial_MTG_MAL_16_5_41 extends PushSourceAdapter {

    /**
     * parse calls this outside any try, so a null adapter makes the exception escape to parse's
     * caller.
     */
    @Override
    public Object getNetworkObject(TPBaseAdapter tpBaseAdapter) {
        return tpBaseAdapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String version) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = version;
        Object networkObject = getNetworkObject((TPBaseAdapter) adapterObj);
        parseNewInterstitialMTGClass("a", "o", networkObject);
    }

    private void parseNewInterstitialMTGClass(String classFieldOne, String classFieldTwo, Object o) {
        try {
            Class clazz = o.getClass();
            Field field1 = clazz.getDeclaredField(classFieldOne);
            field1.setAccessible(true);
            // A single map serves one CampaignEx; it is filled at most once, because the scan
            // returns as soon as a nonempty list is handled.
            HashMap campaignExesMap = new HashMap();
            Object wrapperObject = field1.get(o);
            Field field2 = wrapperObject.getClass().getDeclaredField(classFieldTwo);
            if(field2 == null) return;
            field2.setAccessible(true);
            Object finalObject = field2.get(wrapperObject);
            Class finalClass = finalObject.getClass();
            Field[] fields = finalClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    String type = field.getType().getName();
                    // A substring test on the declared type name, so java.util.List matches and
                    // java.util.ArrayList does not.
                    if(type.contains("java.util.List")){
                        List campaignExes = (List) field.get(finalObject);
                        // 上报数据信息
                        if (campaignExes != null && campaignExes.size() > 0) {
                            // If element 0 is not a CampaignEx, the ClassCastException is caught
                            // below, logged with the outer object, and the next list field is
                            // tried.
                            CampaignEx campaignEx = (CampaignEx) campaignExes.get(0);
                            Class campaignExClass = campaignEx.getClass();
                            Field[] campaignExDeclaredFields = campaignExClass.getDeclaredFields();
                            // Only fields declared on CampaignEx's runtime class are read, static
                            // ones included; an unreadable field is printed and skipped.
                            for (Field campaignExField : campaignExDeclaredFields) {
                                campaignExField.setAccessible(true);
                                // CampaignEx 的所有字段内容都取出，且名字不包含 jump 的 key-value 封装成一个 map
                                try {
                                    String fname = campaignExField.getName();
                                    // Names are tested case-sensitively for the substring "jump",
                                    // so any field with it anywhere is omitted.
                                    if (!fname.contains("jump")) {
                                        campaignExesMap.put(fname, campaignExField.get(campaignEx));
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            if(campaignExesMap.size() > 0){
                                // 开始上报操作
                                pushSourceData(new Gson().toJson(campaignExesMap));
                            }
                            // The scan ends here even if the map stayed empty and nothing was
                            // pushed.
                            return;
                        }
                    }
                } catch (Throwable e) {
                    Log.i("PushSourceRequest", "campaignExes3 = "+ o);
                    e.printStackTrace();
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }
}
