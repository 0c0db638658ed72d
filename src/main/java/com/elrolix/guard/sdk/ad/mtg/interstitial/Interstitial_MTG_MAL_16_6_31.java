/*
 * Reads the first CampaignEx from an MBridge interstitial wrapped by a TradPlus adapter and pushes
 * its fields as a JSON map. parse saves the ad info and SDK version, gets the network ad object,
 * and passes it to parseNewInterstitialMTGClass. That method walks the private fields a and then
 * m, then looks for the first non-empty List-typed field on the result. The first campaign in that
 * list is copied field by field into a map, skipping names that contain "jump", and the map is
 * serialized with Gson and sent to pushSourceData.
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

public class Interstitial_MTG_MAL_16_6_31 extends PushSourceAdapter {

    @Override
    public Object getNetworkObject(TPBaseAdapter tpBaseAdapter) {
        return tpBaseAdapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo info, String sdkVersion) {
        // These are set on inherited state up front, so they hold this call's values by the time
        // pushSourceData runs below.
        tpAdInfo = info;
        this.sdkVersion = sdkVersion;
        // The cast of adapterObj is outside any try, so a wrong type throws to the caller; the
        // parser itself catches and prints its own failures.
        Object obj = getNetworkObject((TPBaseAdapter) adapterObj);
        // Field names inside the MBridge interstitial object for this SDK version
        parseNewInterstitialMTGClass("a", "m", obj);
    }

    private void parseNewInterstitialMTGClass(String fieldName, String campaignFieldName, Object obj) {
        try {
            // The path is obj.a, then the wrapper's field m. A renamed field throws
            // NoSuchFieldException, and a null object along the way throws NullPointerException;
            // the outer catch ends the call with nothing pushed.
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            HashMap map = new HashMap();
            Object wrapperObject = field.get(obj);
            Field campaignfield = wrapperObject.getClass().getDeclaredField(campaignFieldName);
            if (campaignfield == null) return;
            campaignfield.setAccessible(true);
            Object finalObject = campaignfield.get(wrapperObject);

            // Look for the first non-empty list field and dump its first campaign
            Field[] fields1 = finalObject.getClass().getDeclaredFields();
            // Only fields declared directly on the reached class are scanned, and their order is
            // whatever getDeclaredFields returns, which Java does not fix.
            int arr1len = fields1.length;
            for (int i = 0; i < arr1len; i++) {
                Field field1 = fields1[i];
                field1.setAccessible(true);
                try {
                    String typeName = field1.getType().getName();
                    // The match is on the field's declared type name, so a java.util.List field
                    // qualifies but a field declared as ArrayList is passed over.
                    if (typeName.contains("java.util.List")) {
                        List campaignExList = (List) field1.get(finalObject);
                        // A null or empty list does not stop the scan; the next field is tried.
                        if (campaignExList != null && campaignExList.size() > 0) {
                            // A non-CampaignEx first element makes this cast throw; the inner
                            // catch logs obj and the loop goes on.
                            CampaignEx campaignEx = (CampaignEx) campaignExList.get(0);
                            Field[] fields = campaignEx.getClass().getDeclaredFields();
                            int arrlen = fields.length;
                            for (int j = 0; j < arrlen; j++) {
                                Field campaignField = fields[j];
                                campaignField.setAccessible(true);
                                try {
                                    String name = campaignField.getName();
                                    // A case-sensitive substring check: every name containing
                                    // "jump" is skipped. Static fields of CampaignEx are included,
                                    // because getDeclaredFields returns them as well.
                                    if (!name.contains("jump")) {
                                        map.put(name, campaignField.get(campaignEx));
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // An empty map, when every field was skipped or unreadable, sends
                            // nothing. The break still stops the outer loop, so only the first
                            // non-empty list is ever used.
                            if (map.size() > 0) {
                                // By default, Gson omits map entries whose value is null.
                                pushSourceData(new Gson().toJson(map));
                            }
                            break;
                        }
                    }
                } catch (Throwable e) {
                    Log.i("PushSourceRequest", "campaignExes3 = " + obj);
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
