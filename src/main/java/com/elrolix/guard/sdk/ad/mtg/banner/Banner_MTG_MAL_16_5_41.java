/*
 * Reflects into a TradPlus banner's MBridge ad object, finds the first CampaignUnit with campaigns
 * and pushes its first CampaignEx as a JSON map of field names to values. getNetworkObject picks
 * the object to inspect, parse records the ad info and version, and parseBanner walks object,
 * controller field, CampaignUnit field, ads list. Unlike a whole-object Gson dump, the map is
 * built by reflection and leaves out fields whose names contain "jump".
 */
package com.elrolix.guard.sdk.ad.mtg.banner;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.view.View;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class Banner_MTG_MAL_16_5_41 extends PushSourceAdapter {
    /**
     * Uses the banner's network object when present, else its render view, else null; a null
     * result makes parseBanner fail early in its outer catch.
     */
    @Override
    public Object getNetworkObject(TPBaseAdapter tpBaseAdapter) {
        // 获取“暴露的广告对象”
        TPBannerAdImpl tpBannerAd = getBannerAd(tpBaseAdapter);
        if (tpBannerAd != null) {
            Object networkObject = tpBannerAd.getNetworkObj();
            if (networkObject != null) {
                return networkObject;
            } else {
                View childView = tpBannerAd.getRenderView();
                if (childView != null) {
                    return childView;
                }
            }
        }
        return null;
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String version) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = version;
        Object networkObject = getNetworkObject((TPBaseAdapter) adapterObj);
        // 此方法后续的反射操作，都是在  networkObject （暴露的广告对象）上处理
        parseBanner(networkObject);
    }

    /**
     * A null networkObject, no declared controller field or a null controller value throws here
     * and ends in the outer catch with nothing pushed.
     */
    public void parseBanner(Object networkObject) {
        try {
            Class networkObjectClass = networkObject.getClass();
            // 从 “暴露的广告对象” 类中反射出 controller 字段对象
            Field field1 = networkObjectClass.getDeclaredField("controller");
            field1.setAccessible(true);
            // One map holds the fields of a single CampaignEx; it is filled at most once, since
            // the scan returns right after filling it.
            HashMap campaignExesMap = new HashMap();
            // 获取 controller 的实例对象
            Object controller = field1.get(networkObject);
            Class controllerClass = controller.getClass();
            Field[] controllerClassDeclaredFields = controllerClass.getDeclaredFields();
            for (Field controllerField : controllerClassDeclaredFields) {
                controllerField.setAccessible(true);
                // 尝试从 controller 对象获取
                try {
                    String type = controllerField.getType().getName();
                    // Any declared field whose type name contains "CampaignUnit" is read; a null
                    // value skips to the next field.
                    if(type.contains("CampaignUnit")){
                        CampaignUnit campaignUnit = (CampaignUnit) controllerField.get(controller);
                        if(campaignUnit != null){
                            // 拿到 campaignExes，只拿第一个即可
                            List campaignExes = campaignUnit.ads;
                            // 上报数据信息
                            if (campaignExes != null && campaignExes.size() > 0) {
                                // A first element that is not a CampaignEx throws
                                // ClassCastException, caught below, and the scan goes on to the
                                // next controller field.
                                CampaignEx campaignEx = (CampaignEx) campaignExes.get(0);
                                Class campaignExClass = campaignEx.getClass();
                                Field[] campaignExDeclaredFields = campaignExClass.getDeclaredFields();
                                // getDeclaredFields covers only CampaignEx's own fields, static
                                // ones included, not inherited ones; a field that cannot be read
                                // is printed and skipped.
                                for (Field campaignExField : campaignExDeclaredFields) {
                                    campaignExField.setAccessible(true);
                                    // CampaignEx 的所有字段内容都取出，且名字不包含 jump 的 key-value 封装成一个 map
                                    try {
                                        String fname = campaignExField.getName();
                                        // The match is case-sensitive and by substring, so any
                                        // name holding "jump" anywhere is left out while "Jump"
                                        // would be kept.
                                        if (!fname.contains("jump")) {
                                            campaignExesMap.put(fname, campaignExField.get(campaignEx));
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The scan stops at the first nonempty ads list even when no field
                                // was kept and nothing is pushed.
                                if(campaignExesMap.size() > 0){
                                    pushSourceData(new Gson().toJson(campaignExesMap));
                                }
                                return;
                            }
                        }
                    }
                } catch (Throwable e){
                    e.printStackTrace();
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }
}
