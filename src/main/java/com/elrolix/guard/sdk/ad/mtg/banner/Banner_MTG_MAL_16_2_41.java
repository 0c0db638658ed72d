/*
 * Reflects into a TradPlus banner's MBridge ad object to find a CampaignUnit and pushes its first
 * campaign as Gson JSON. getNetworkObject chooses the object to inspect, parse stores the ad info
 * and version and passes that object on, and parseBanner reads its declared controller field,
 * scans the controller's declared fields for a CampaignUnit type and stops at the first unit with
 * a nonempty ads list.
 */
package com.elrolix.guard.sdk.ad.mtg.banner;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.view.View;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.List;

public class Banner_MTG_MAL_16_2_41 extends PushSourceAdapter {
    /**
     * Prefers getNetworkObj; the render view is used only when that is null, and null comes back
     * when getBannerAd gives null or both are null.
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
     * A null networkObject, a missing controller field or a null controller throws before the scan
     * and lands in the outer catch, so nothing is pushed.
     */
    public void parseBanner(Object networkObject) {
        try {
            Class networkObjectClass = networkObject.getClass();
            // 从 “暴露的广告对象” 类中反射出 controller 字段对象
            Field field1 = networkObjectClass.getDeclaredField("controller");
            field1.setAccessible(true);
            // 获取 controller 的实例对象
            Object controller = field1.get(networkObject);
            Class controllerClass = controller.getClass();
            Field[] controllerClassDeclaredFields = controllerClass.getDeclaredFields();
            for (Field controllerField : controllerClassDeclaredFields) {
                controllerField.setAccessible(true);
                // 尝试从 controller 对象获取
                try {
                    String type = controllerField.getType().getName();
                    // Matching is by substring of the declared type's name, so
                    // com.mbridge.msdk.foundation.entity.CampaignUnit qualifies; any failure on
                    // one field is swallowed by the empty catch and the scan moves on.
                    if(type.contains("CampaignUnit")){
                        CampaignUnit campaignUnit = (CampaignUnit) controllerField.get(controller);
                        if(campaignUnit != null){
                            // 拿到一个 campaignExes，只拿 campaignExes[0]
                            List campaignExes = campaignUnit.ads;
                            // 上报数据信息
                            if (campaignExes != null && campaignExes.size() > 0) {
                                // Only ads.get(0) is serialized, and the return caps each call at
                                // one push; a null or empty ads list lets later controller fields
                                // be tried.
                                pushSourceData(new Gson().toJson(campaignExes.get(0)));
                                return;
                            }
                        }
                    }
                } catch (Throwable e){

                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    } 
}
