/*
 * Picks a parser for a loaded TradPlus ad based on the ad network, the ad format and the network
 * SDK version, then hands the ad to it. checkClass reads the adapter's waterfall entry and turns
 * its id into an ad source id for checkNetwork. checkNetwork first checks that this id appears in
 * the GuardConfInfo rules. Each network branch then maps the TPAdInfo format string to a type name
 * and builds a package prefix under that network's adapter package. It asks PushSourceFactory for
 * a PushSourceAdapter named by type and version and, if one comes back, calls its parse with the
 * adapter, the ad info and an SDK version string.
 */
package com.elrolix.guard.sdk;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;
import com.elrolix.guard.sdk.ad.admob.AdmobSourceAdapter;
import com.elrolix.guard.sdk.ad.applovin.ApplovinSourceAdapter;
import com.elrolix.guard.sdk.ad.exchange.AdxSourceAdapter;
import com.elrolix.guard.sdk.ad.mtg.MintegralSourceAdapter;
import com.elrolix.guard.sdk.ad.pangle.PangleSourceAdapter;
import com.elrolix.guard.sdk.ad.vungle.VungleSourceAdapter;
import com.elrolix.guard.sdk.factory.PushSourceFactory;

import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.elrolix.guard.sdk.bean.GuardConfInfo;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.network.response.ConfigResponse;
import com.vungle.ads.VungleAds;

/**
 * Holds no per-call state, so one instance can serve repeated calls; checkClass is the only public
 * entry point.
 */
public class ParseManager{
    private final String TAG = ParseManager.class.getSimpleName();

    /**
     * Scans the rules in order and stops at the first rule whose adsource_id equals the given id.
     * For example, rules with ids 2 and 19 and an adSourceId of 19 give true after two steps. An
     * empty rule list gives false, so nothing is parsed.
     */
    private boolean isNeedSendSource(GuardConfInfo confInfo, int adSourceId) {
        boolean result = false;
        for (int i = 0; i < confInfo.getRules().size(); i++) {
            if (adSourceId == confInfo.getRules().get(i).getAdsource_id()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判断是否含关键类
     */

    public void checkClass(TPBaseAdapter adapter, GuardConfInfo confInfo, TPAdInfo tpAdInfo) {

        // A null adapter ends the call silently before any rule lookup.
        if (null == adapter)
            return;
        // The waterfall id arrives as a string. A null bean skips all work, while a non-numeric id
        // makes Integer.parseInt throw NumberFormatException, which is not caught here and reaches
        // the caller.
        ConfigResponse.WaterfallBean info = adapter.getWaterfallBean();
        if (info != null)
            checkNetwork(confInfo, Integer.parseInt(info.getId()), adapter, tpAdInfo);

    }

    private void checkNetwork(GuardConfInfo confInfo, int adSourceId, TPBaseAdapter adapter, TPAdInfo tpAdInfo) {
        // Every branch below, including the AdX fallback, runs only for ids listed in the rules.
        boolean need = isNeedSendSource(confInfo, adSourceId);
        if (!need)
            return;

        // Stays null whenever no type or version case matches or the factory throws; the null
        // check after each switch then skips parse.
        PushSourceAdapter assistantSourceAdapter = null;
        // Handled with adapters from the Mintegral adapter package.
        if (18 == adSourceId) {
            String format = tpAdInfo.format;
            // Splash is only the starting value. An unmatched format, or a null one, since the
            // equals calls are made on the literals, ends as the empty string.
            String adType = "Splash";
            // A fixed version string is passed to parse here rather than one read from the SDK at
            // runtime.
            String mtgSdkVersion = "MAL_16.6.31";
            if ("banner".equals(format)) {
                adType = "Banner";
            } else if ("interstitial".equals(format)) {
                adType = "Interstitial";
            } else if ("rewarded-video".equals(format)) {
                adType = "Reward";
            } else if ("native".equals(format)) {
                adType = "NativeAd";
            } else if ("splash".equals(format)) {
                adType = "Splash";
            } else if ("in-stream".equals(format)) {
                adType = "InStream";
            } else {
                // An empty type makes the package prefix end in two dots and matches no switch
                // case, so no parser is created.
                adType = "";
            }
            // For format "rewarded-video" this gives the Mintegral package name plus ".reward.",
            // and the factory is then asked for "Reward_MTG_MAL_16_6_31".
            String pkgName = MintegralSourceAdapter.class.getPackage().getName() +
                    "." + adType.toLowerCase() + ".";
            try {
                // Banner and NativeAd share one version suffix, Interstitial and Reward share
                // another, and Splash has its own. InStream reaches the default and gets no
                // parser.
                switch (adType) {
                    case "Banner":
                        assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "MTG_MAL_16_5_41");
                        break;
                    case "Interstitial":
                    case "Reward":
                        assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "MTG_MAL_16_6_31");
                        break;
                    case "NativeAd":
                        assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "MTG_MAL_16_5_41");
                        break;
                    case "Splash":
                        assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "MTG_MAL_16_6_11");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A failing factory call is only printed; the adapter stays null and the ad is
                // skipped.
                e.printStackTrace();
            }
            if (assistantSourceAdapter != null)
                assistantSourceAdapter.parse(adapter, tpAdInfo, mtgSdkVersion);
        } else if (19 == adSourceId) {
            String format = tpAdInfo.format;
            // Unlike the Mintegral branch, the Pangle version is read from the SDK at runtime and
            // decides which parser class is used.
            String ttSdkVersion = PAGSdk.getSDKVersion();
            String adType = "Splash";
            if ("banner".equals(format)) {
                adType = "Banner";
            } else if ("interstitial".equals(format)) {
                adType = "Interstitial";
            } else if ("rewarded-video".equals(format)) {
                adType = "Reward";
            } else if ("native".equals(format)) {
                adType = "NativeAd";
            } else if ("splash".equals(format)) {
                adType = "Splash";
            } else if ("in-stream".equals(format)) {
                adType = "InStream";
            } else {
                adType = "";
            }
            String pkgName = PangleSourceAdapter.class.getPackage().getName() +
                    "." + adType.toLowerCase() + ".";
            try {
                switch (adType) {
                    case "Banner": {
                        switch (ttSdkVersion) {
                            case "4.7.0.8":
                            case "4.8.0.5":
                            case "4.9.0.5":
                            case "4.9.0.6":
                            case "4.9.0.8":
                            case "4.9.0.9":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_4_7_0_8");
                                break;
                            case "5.0.0.9":
                            case "5.1.0.6":
                            case "5.1.0.8":
                            case "5.1.1.0":
                            case "5.2.0.5":
                            case "5.2.0.7":
                            case "5.3.0.4":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_0_0_9");
                                break;
                            case "5.4.0.8":
                            case "5.4.1.1":
                            case "5.5.0.3":
                            case "5.5.0.4":
                            case "5.5.0.7":
                            case "5.5.0.8":
                            case "5.6.0.1":
                            case "5.6.0.3":
                            case "5.6.0.4":
                            case "5.7.0.2":
                            case "5.7.0.3":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_4_0_8");
                                break;
                            default:
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_4_7_0_3");
                                break;
                        }
                        break;
                    }
                    case "NativeAd":
                    case "Splash": {
                        switch (ttSdkVersion) {
                            case "4.9.0.8":
                            case "4.9.0.9":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_4_9_0_8");
                                break;
                            case "5.0.0.9":
                            case "5.1.0.6":
                            case "5.1.0.8":
                            case "5.1.1.0":
                            case "5.2.0.5":
                            case "5.2.0.7":
                            case "5.3.0.4":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_0_0_9");
                                break;
                            case "5.4.0.8":
                            case "5.4.1.1":
                            case "5.5.0.3":
                            case "5.5.0.4":
                            case "5.5.0.7":
                            case "5.5.0.8":
                            case "5.6.0.1":
                            case "5.6.0.3":
                            case "5.6.0.4":
                            case "5.7.0.2":
                            case "5.7.0.3":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_4_0_8");
                                break;
                            default:
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_4_7_0_3");
                                break;
                        }
                        break;
                    }
                    case "Interstitial":
                    case "Reward": {
                        switch (ttSdkVersion) {
                            case "5.0.0.9":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_0_0_9");
                                break;
                            case "5.1.0.6":
                            case "5.1.0.8":
                            case "5.1.1.0":
                            case "5.2.0.5":
                            case "5.2.0.7":
                            case "5.3.0.4":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_1_0_6");
                                break;
                            case "5.4.0.8":
                            case "5.4.1.1":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_4_0_8");
                                break;
                            case "5.5.0.3":
                            case "5.5.0.4":
                            case "5.5.0.7":
                            case "5.5.0.8":
                            case "5.6.0.1":
                            case "5.6.0.3":
                            case "5.6.0.4":
                            case "5.7.0.2":
                            case "5.7.0.3":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_5_5_0_3");
                                break;
                            default:
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Pangle_4_7_0_3");
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (assistantSourceAdapter != null)
                assistantSourceAdapter.parse(adapter, tpAdInfo, PAGSdk.getSDKVersion());
        } else if (2 == adSourceId) {
            // A fresh AdmobSourceAdapter supplies both the SDK version and the type name for the
            // format, so this branch has no local format table.
            AdmobSourceAdapter admobSourceAdapter = new AdmobSourceAdapter();
            String format = tpAdInfo.format;
            String sdkVersion = admobSourceAdapter.getSdkVersion();
            String adType = admobSourceAdapter.getAdTypeName(format);
            String pkgName = AdmobSourceAdapter.class.getPackage().getName() +
                    "." + adType.toLowerCase() + ".";
            try {
                switch (adType) {
                    case "Splash":
                    case "Banner":
                    case "Reward":
                    case "Interstitial":
                    case "NativeAd":{
                        // Both the listed versions and the default name Admob_21_4_0, so each of
                        // the five types gets that parser whatever the SDK version.
                        switch (sdkVersion) {
                            case "21.4.0":
                            case "20.5.0":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Admob_21_4_0");
                                break;
                            default:
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Admob_21_4_0");
                                break;

                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (assistantSourceAdapter != null)
                assistantSourceAdapter.parse(adapter, tpAdInfo, admobSourceAdapter.getSdkVersion());

        } else if (9 == adSourceId) {
            String adType = "Splash";
            String format = tpAdInfo.format;
            // The AppLovin version comes from the SDK's VERSION constant and picks the parser
            // suffix below.
            String applovinSdkVersion = AppLovinSdk.VERSION;
            if ("banner".equals(format)) {
                adType = "Banner";
            } else if ("interstitial".equals(format)) {
                adType = "Interstitial";
            } else if ("rewarded-video".equals(format)) {
                adType = "Reward";
            } else if ("native".equals(format)) {
                adType = "NativeAd";
            } else if ("splash".equals(format)) {
                // keeps the "Splash" default
            } else if ("in-stream".equals(format)) {
                adType = "InStream";
            } else {
                adType = "";
            }
            String pkgName = ApplovinSourceAdapter.class.getPackage().getName() +
                    "." + adType.toLowerCase() + ".";
            try {
                // Only Banner, Interstitial and Reward get a parser; NativeAd, Splash, InStream
                // and the empty type end with a null adapter and are skipped.
                switch (adType) {
                    case "Banner":
                    case "Interstitial":
                    case "Reward":{
                        // Exact matches pick their own suffix; any other version, such as
                        // "11.8.0", uses the 11_7_0 parser. For example, "12.1.0" with a banner ad
                        // yields "Banner_Applovin_12_1_0".
                        switch (applovinSdkVersion) {
                            case "12.0.0":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Applovin_12_0_0");
                                break;
                            case "12.1.0":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Applovin_12_1_0");
                                break;
                            case "12.2.0":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Applovin_12_2_0");
                                break;
                            default:
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Applovin_11_7_0");
                                break;

                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (assistantSourceAdapter != null)
                assistantSourceAdapter.parse(adapter, tpAdInfo, applovinSdkVersion);

        } else if (7 == adSourceId) {
            // Starts from "6.12.1" and keeps it if the Vungle version lookup throws, since the
            // catch takes any Throwable, including a linkage error.
            String vungleSdkVersion = "6.12.1";
            String format = tpAdInfo.format;
            try {
                vungleSdkVersion = VungleAds.getSdkVersion();
            } catch (Throwable e) {
            }
            String adType = "Splash";
            if ("banner".equals(format)) {
                adType = "Banner";
            } else if ("interstitial".equals(format)) {
                adType = "Interstitial";
            } else if ("rewarded-video".equals(format)) {
                adType = "Reward";
            } else if ("native".equals(format)) {
                adType = "NativeAd";
            } else if ("splash".equals(format)) {
                // keeps the "Splash" default
            } else if ("in-stream".equals(format)) {
                adType = "InStream";
            } else {
                adType = "";
            }
            String pkgName = VungleSourceAdapter.class.getPackage().getName() +
                    "." + adType.toLowerCase() + ".";
            try {
                // All types except InStream and the empty type get a parser.
                switch (adType) {
                    case "Banner":
                    case "NativeAd":
                    case "Interstitial":
                    case "Reward":
                    case "Splash": {
                        // Only 7.0.0 and 7.1.0 choose the 7_0_0 parser; 6.12.1 and every unlisted
                        // version use the 6_12_0 parser.
                        switch (vungleSdkVersion){
                            case "6.12.1":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Vungle_6_12_0");
                                break;
                            case "7.0.0":
                            case "7.1.0":
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Vungle_7_0_0");
                                break;
                            default:
                                assistantSourceAdapter = PushSourceFactory.create(pkgName, adType + "_" + "Vungle_6_12_0");
                                break;

                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (assistantSourceAdapter != null) {
                // Reads the version again with the same "6.12.1" fallback, so parse gets the
                // runtime value even though the one above was already read.
                String vungleSdkVersion1 = "6.12.1";
                try {
                    vungleSdkVersion1 = VungleAds.getSdkVersion();
                } catch (Throwable e) {
                }
                assistantSourceAdapter.parse(adapter, tpAdInfo, vungleSdkVersion1);
            }
        }else if (40 == adSourceId) {
            // Id 40 needs no format or version mapping; a new AdxSourceAdapter parses the ad
            // directly with the two-argument parse.
            AdxSourceAdapter adxSourceAdapter = new AdxSourceAdapter();
            adxSourceAdapter.parse(adapter, tpAdInfo);
        } else {
            // Any other listed id is parsed as AdX only when its waterfall entry has is_adx equal
            // to 1; otherwise the call ends with no parsing.
            ConfigResponse.WaterfallBean info = adapter.getWaterfallBean();
            if (info != null && info.getIs_adx() == 1) {
                AdxSourceAdapter adxSourceAdapter = new AdxSourceAdapter();
                adxSourceAdapter.parse(adapter, tpAdInfo);
            }
        }
    }

}
