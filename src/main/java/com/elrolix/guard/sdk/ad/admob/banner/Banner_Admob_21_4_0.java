/*
 * Pulls the ad response behind a loaded AdMob banner served through TradPlus and pushes it as
 * JSON. parse stores the ad info and SDK version on the inherited fields. It then asks
 * getNetworkObject for the banner's network object, or its render view if there is none, and hands
 * the result to parseAdmobBannerClass. That method follows a fixed chain of private fields by
 * reflection and serializes the last value with Gson. A break anywhere in the chain ends the walk
 * without pushing anything.
 */
package com.elrolix.guard.sdk.ad.admob.banner;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

import android.view.View;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;

public class Banner_Admob_21_4_0 extends PushSourceAdapter {
    // Walks the AdMob banner's internal fields down to the ad response object
    private void parseAdmobBannerClass(Object networkObj){
        try {
            // getDeclaredField sees only fields declared on that exact class, so each step climbs
            // getSuperclass exactly as many levels as the field sits above the runtime class. An
            // extra or missing level raises NoSuchFieldException.
            Field field = networkObj.getClass().getSuperclass().getDeclaredField("zza");
            field.setAccessible(true);
            Object inner = field.get(networkObj);
            field = inner.getClass().getDeclaredField("zzj");
            field.setAccessible(true);
            Object delegate = field.get(inner);
            field = delegate.getClass().getSuperclass().getDeclaredField("zza");
            field.setAccessible(true);
            Object delegateInner = field.get(delegate);
            field = delegateInner.getClass().getDeclaredField("a");
            field.setAccessible(true);
            Object holder = field.get(delegateInner);
            field = holder.getClass().getDeclaredField("a");
            field.setAccessible(true);
            Object banner = field.get(holder);
            field = banner.getClass().getSuperclass().getSuperclass().getDeclaredField("j");
            field.setAccessible(true);
            Object source = field.get(banner);
            // Gson serializes the reached object's fields reflectively, and that JSON string is
            // the pushed payload.
            pushSourceData(new Gson().toJson(source));
        }catch (Throwable e){
            // A null network object, a renamed field or a null link along the chain all end up
            // here: the stack trace is printed and nothing is pushed.
            e.printStackTrace();
        }

    }

    @Override
    public Object getNetworkObject(TPBaseAdapter adapterObj) {
        TPBannerAdImpl tpBannerAd = getBannerAd(adapterObj);
        Object networkObj = null;
        // The preference order is the adapter's network object, then the render view, else null. A
        // null result makes the reflective walk fail on its first getClass call inside the try.
        if (tpBannerAd != null) {
            networkObj = tpBannerAd.getNetworkObj();
            if(networkObj!=null) return networkObj;
            View renderView = tpBannerAd.getRenderView();
            if (renderView != null) {
                networkObj = renderView;
                return networkObj;
            }
        }

        return networkObj;
    }

    @Override
    public void parse(Object adapterObj, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        TPBaseAdapter tpBaseAdapter = (TPBaseAdapter) adapterObj;
        Object networkObj = getNetworkObject(tpBaseAdapter);
        parseAdmobBannerClass(networkObj);
    }
}
