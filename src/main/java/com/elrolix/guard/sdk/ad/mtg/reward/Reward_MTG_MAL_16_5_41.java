/*
 * Reaches into a reward ad's network object by reflection, via field "controller" and then field
 * "o", and scans the reached object's fields for campaign data. For the first CampaignEx found,
 * either in a List field or at the head of a CampaignUnit's ads, it copies each declared field
 * into one HashMap, except those whose names contain "jump". It then pushes that map as JSON
 * through pushSourceData. A CampaignUnit without ads is pushed whole. parse sets tpAdInfo and
 * sdkVersion before the walk, at most one push happens per call, and reflection errors are printed
 * instead of thrown.
 */
package com.elrolix.guard.sdk.ad.mtg.reward;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class Reward_MTG_MAL_16_5_41 extends PushSourceAdapter {

    @Override
    public Object getNetworkObject(TPBaseAdapter baseAd) {
        // This object starts the walk; a null here makes the first reflective read throw inside
        // the outer try.
        return baseAd.getNetworkObjectAd();
    }

    @Override
    public void parse(Object baseAd, TPAdInfo tpAdInfo, String sdkVersion) {
        // The inherited fields are set before the walk, so any push in it sees this ad's values.
        // The TPBaseAdapter cast is unguarded and throws ClassCastException to the caller on a
        // wrong type.
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        parseNewInterstitialMTGClass("controller", "o", getNetworkObject((TPBaseAdapter) baseAd));
    }

    /**
     * 插屏解析MTG加固后的实例对象
     */
    private void parseNewInterstitialMTGClass(String controllerName, String closeControllerName, Object campaignExes) {
        try {
            // Only the runtime class's own fields are searched. A missing name throws
            // NoSuchFieldException, which the outer catch prints, and no push happens.
            Field field = campaignExes.getClass().getDeclaredField(controllerName);
            field.setAccessible(true);
            // One map serves the whole method. Every branch that fills it ends in break or return,
            // so it only ever holds the fields of a single CampaignEx.
            HashMap<Object, Object> map = new HashMap<>();
            Object closeControllerObject = field.get(campaignExes);
            Field closeControllerField = closeControllerObject.getClass().getDeclaredField(closeControllerName);
            if (closeControllerField == null) return;
            closeControllerField.setAccessible(true);
            Object closeControllerObj = closeControllerField.get(closeControllerObject);
            Field[] declaredFields = closeControllerObj.getClass().getDeclaredFields();
            int length = declaredFields.length;
            // Field order from getDeclaredFields is unspecified, so which qualifying field is used
            // depends on the runtime.
            for (int i = 0; i < length; i++) {
                field = declaredFields[i];
                field.setAccessible(true);
                try {
                    String typeName = field.getType().getName();
                    // A substring test on the declared type name: java.util.List matches,
                    // java.util.ArrayList does not.
                    if (typeName.contains("java.util.List")) {
                        List campaignList = (List) field.get(closeControllerObj);
                        if (campaignList != null) {
                            if (campaignList.size() > 0) {
                                // If element 0 is not a CampaignEx, the cast throws before the map
                                // is touched. The inner catch logs it, and the next field is
                                // tried.
                                CampaignEx campaignEx = (CampaignEx) campaignList.get(0);
                                // Copies only fields declared on the element's runtime class, not
                                // inherited ones. Static fields are included.
                                Field[] declaredFields2 = campaignEx.getClass().getDeclaredFields();
                                for (Field field2 : declaredFields2) {
                                    field2.setAccessible(true);
                                    try {
                                        String name = field2.getName();
                                        // The check is case-sensitive: a field named "jumpUrl" is
                                        // left out, while "noJumpFlag" is kept because "Jump" is
                                        // not "jump".
                                        if (name.contains("jump")) {
                                            continue;
                                        }
                                        // Values go in as raw objects for Gson to serialize. A
                                        // field that cannot be read is printed and omitted, and
                                        // the rest are still copied.
                                        map.put(name, field2.get(campaignEx));
                                    } catch (Throwable throwable1) {
                                        throwable1.printStackTrace();
                                    }
                                }
                                // If no field survives the filter, the method returns at once, so
                                // remaining fields of the scanned object are never tried.
                                if (map.size() <= 0) return;
                                String json = new Gson().toJson(map);
                                pushSourceData(json);
                                break;
                            }
                        }
                    } else if (typeName.contains("CampaignUnit")) {
                        CampaignUnit campaignUnit = (CampaignUnit) field.get(closeControllerObj);
                        if (campaignUnit != null) {
                            List ads = campaignUnit.ads;
                            if (ads != null) {
                                if (ads.size() > 0) {
                                    // Same filtered copy as the List branch, applied to the first
                                    // entry of the unit's ads.
                                    CampaignEx campaignEx = (CampaignEx) ads.get(0);
                                    Field[] declaredFields2 = campaignEx.getClass().getDeclaredFields();
                                    for (Field field2 : declaredFields2) {
                                        field2.setAccessible(true);
                                        try {
                                            String name = field2.getName();
                                            if (name.contains("jump")) {
                                                continue;
                                            }
                                            map.put(name, field2.get(campaignEx));
                                        } catch (Throwable throwable1) {
                                            throwable1.printStackTrace();
                                        }
                                    }
                                    if (map.size() <= 0) return;
                                    String json = new Gson().toJson(map);
                                    pushSourceData(json);
                                    break;

                                } else {
                                    // With ads empty, the unit is serialized as is rather than
                                    // flattened into the map.
                                    String json = new Gson().toJson(campaignUnit);
                                    pushSourceData(json);
                                    break;
                                }
                            } else {
                                // A null ads list gets the same whole-unit push.
                                String json = new Gson().toJson(campaignUnit);
                                pushSourceData(json);
                                break;
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // A failure on one field is logged with the network object, and the scan
                    // continues.
                    Log.i("PushSourceRequest", "campaignExes3 = " + campaignExes);
                    throwable.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
