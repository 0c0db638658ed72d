/*
 * Extracts ad data from an MBridge native ad loaded through a TradPlus adapter and reports it as
 * JSON. parse gets the native ad object and gives it, with the adapter, to parseNative, which
 * chooses a path from the adapter's template-rendering flag. A flag of 2, also the default, dumps
 * every declared field of the native ad object into a map. Any other value follows the adapter's
 * MBNativeAdvancedHandler through the fields nativeAdvancedProvider and f to the first non-null
 * CampaignEx. That campaign is copied field by field, minus names containing "jump", before Gson
 * serialization. Both paths end in pushSourceData, and reflective errors are printed rather than
 * thrown.
 */
package com.elrolix.guard.sdk.ad.mtg.nativead;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.util.Log;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;

public class NativeAd_MTG_MAL_16_5_41 extends PushSourceAdapter {

    @Override
    public Object getNetworkObject(TPBaseAdapter tpBaseAdapter) {
        return getNativeAd(tpBaseAdapter);
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo info, String sdkVersion) {
        tpAdInfo = info;
        this.sdkVersion = sdkVersion;
        // This cast is the only step outside a try; a wrong argument type throws
        // ClassCastException to the caller.
        TPBaseAdapter adapter = (TPBaseAdapter) adapterObj;
        Object obj = getNetworkObject(adapter);
        parseNative(adapter, obj);
    }

    public void parseNative(TPBaseAdapter adapter, Object obj) {
        try {
            // With no native ad, neither path runs, even though the advanced path reads its data
            // from the adapter rather than from obj.
            if (obj == null) return;
            int templateType = getTemplateValue(adapter);
            // 2 means plain native rendering, anything else is the advanced (template) handler
            if (templateType == 2) {
                parseMTGNativeClass(obj);
            } else {
                // When no handler field is found, null is passed in; the parser's first getClass()
                // call then throws NullPointerException, which is caught, and nothing is pushed.
                parseNativeAdvancedMTGClass("nativeAdvancedProvider", "f", getThirdNetworkLoadObject(adapter));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int getTemplateValue(TPBaseAdapter tpBaseAdapter) {
        // This value is returned unless a readable field whose name contains mIsTemplateRending is
        // found.
        int templateValue = 2;
        if (tpBaseAdapter == null) return templateValue;
        Field[] fields = tpBaseAdapter.getClass().getDeclaredFields();
        int arrlen = fields.length;
        for (int i = 0; i < arrlen; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            try {
                String fieldName = field.getName();
                if (fieldName.contains("mIsTemplateRending")) {
                    // The Object is unboxed to int. A null or non-Integer value throws, the catch
                    // prints it, and later fields are still checked.
                    return (int) field.get(tpBaseAdapter);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return templateValue;
    }

    private Object getThirdNetworkLoadObject(TPBaseAdapter tpBaseAdapter) {
        if (tpBaseAdapter == null) return null;
        Field[] fields = tpBaseAdapter.getClass().getDeclaredFields();
        int arrlen = fields.length;
        for (int i = 0; i < arrlen; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            try {
                String fieldTypeName = field.getType().getName();
                // The handler field is found by a type-name suffix, independent of package, and
                // the first non-null one is returned.
                if (fieldTypeName.endsWith("MBNativeAdvancedHandler")) {
                    Object obj = field.get(tpBaseAdapter);
                    if (obj != null) return obj;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void parseMTGNativeClass(Object obj) {
        try {
            Field[] fields = obj.getClass().getDeclaredFields();
            int arrlen = fields.length;
            // Nothing is pushed when the class declares no fields.
            if (arrlen == 0) return;
            Log.i("PushSourceRequest", "" + arrlen);

            HashMap map = new HashMap();

            for (int i = 0; i < arrlen; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                try {
                    // Each declared field, static or not, is read by name. A read that fails is
                    // dropped silently, so the map may hold fewer keys than there are fields.
                    Object value = field.get(obj);
                    String key = field.getName();
                    map.put(key, value);
                } catch (Throwable e) {
                }
            }

            if (map.size() > 0) {
                // Any Gson failure on a deeply nested value is caught by the outer catch, and then
                // nothing is pushed.
                pushSourceData(new Gson().toJson(map));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void parseNativeAdvancedMTGClass(String fieldName, String campaignFieldName, Object obj) {
        try {
            // These are the reflective steps handler.nativeAdvancedProvider, then field f, then a
            // scan of the resulting object's own fields; a missing name or a null link ends the
            // call through the outer catch.
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // The map is filled from at most one CampaignEx, because the scan breaks after the
            // first non-null one.
            HashMap map = new HashMap();
            Object wrapperObject = field.get(obj);
            Field campaignfield = wrapperObject.getClass().getDeclaredField(campaignFieldName);
            if (campaignfield == null) return;
            campaignfield.setAccessible(true);
            Object finalObject = campaignfield.get(wrapperObject);

            // Dump the fields of the first non-null CampaignEx field found
            Field[] fields1 = finalObject.getClass().getDeclaredFields();
            int arr1len = fields1.length;
            for (int i = 0; i < arr1len; i++) {
                Field field1 = fields1[i];
                field1.setAccessible(true);
                try {
                    String typeName = field1.getType().getName();
                    // The type name only has to contain CampaignEx, so a similarly named class
                    // also matches; if the cast fails, the catch logs obj and the scan continues.
                    if (typeName.contains("CampaignEx")) {
                        CampaignEx campaignEx = (CampaignEx) field1.get(finalObject);
                        if (campaignEx != null) {
                            Field[] fields = campaignEx.getClass().getDeclaredFields();
                            int arrlen = fields.length;
                            for (int j = 0; j < arrlen; j++) {
                                Field campaignField = fields[j];
                                campaignField.setAccessible(true);
                                try {
                                    String name = campaignField.getName();
                                    // The case-sensitive substring filter drops every name
                                    // containing "jump". Static fields declared on CampaignEx are
                                    // kept, unlike a direct Gson dump of the object, which would
                                    // skip them.
                                    if (!name.contains("jump")) {
                                        map.put(name, campaignField.get(campaignEx));
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // If every field was filtered or unreadable, nothing is sent, yet the
                            // break still prevents any later CampaignEx field from being tried.
                            if (map.size() > 0) {
                                // Null-valued map entries are omitted under Gson's default
                                // settings.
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
