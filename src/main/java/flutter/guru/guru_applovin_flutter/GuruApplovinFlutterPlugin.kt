/*
 * Connects a Flutter method channel to the AppLovin MAX SDK and several partner ad SDKs on
 * Android. The plugin keeps the current Activity from the activity-aware callbacks, and
 * onMethodCall refuses every call while none is attached. Otherwise it sends each method name to a
 * handler that reads the arguments, checks the integer id and ad unit id, and drives the
 * InterstitialAd, RewardedVideoAd, BannerAd or MrecAd registry keyed by that id. Initialization
 * can be called directly or go through consent gathering, which initializes once ads may be
 * requested or falls back to a delayed initialize after 15 seconds. An atomic flag and a set of
 * handled results let only one of these paths proceed. Banners and MRECs are disposed whenever the
 * activity goes away.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.NonNull
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxSegment
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.mobilefuse.sdk.MobileFuseTargetingData
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.common.models.POBExternalUserId
import com.elrolix.guard.sdk.GuardManager
import com.tradplus.ads.base.network.TPSettingManager
import com.tradplus.ads.base.network.response.UserDataInfo
import flutter.guru.guru_applovin_flutter.log.Logger
import guru.core.consent.gdpr.ConsentManager
import guru.core.consent.gdpr.ConsentRequest
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One instance serves one Flutter engine. The channel is set in onAttachedToEngine and the
 * activity in the activity callbacks, so a handler only does work after both have run.
 */
class GuruApplovinFlutterPlugin :
    FlutterPlugin,
    MethodCallHandler,
    ActivityAware {
    /**
     * The current foreground activity. It is null before the first attach and after any detach,
     * and onMethodCall then answers no_activity to every call.
     */
    private var activity: Activity? = null
    /**
     * Taken from the attached activity's application context. detachActivity doesn't clear it.
     */
    private var applicationContext: Context? = null
    /**
     * Created in onAttachedToEngine and handed to every ad object built here. Reading it before
     * that attach throws, as with any unset lateinit property.
     */
    private lateinit var channel: MethodChannel

    private fun attachActivity(activity: Activity?) {
        // A null activity is ignored, and whatever state was attached before stays as it was.
        if (activity == null) {
            return
        }
        // AdHelp gets the activity before the field is set, and the logger is initialized from the
        // same activity.
        AdHelp.attach(activity)
        this.activity = activity
        this.applicationContext = activity.applicationContext
        Logger.initialize(activity)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        d("GuruApplovinFlutterPlugin onAttachedToActivity")
        attachActivity(binding.activity)
    }

    /**
     * A configuration change destroys the activity, so its banners and MRECs are disposed as on a
     * full detach, and the recreated activity is attached in its place.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        detachActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The recreated activity goes through the same setup as a first attach.
        attachActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
        d("GuruApplovinFlutterPlugin onDetachedFromActivity")
        detachActivity()
    }

    /**
     * Banners and MRECs are disposed while the activity is still referenced, because disposeAll
     * takes it. It is cleared only afterwards.
     */
    private fun detachActivity() {
        BannerAd.disposeAll(this.activity)
        MrecAd.disposeAll(this.activity)
        this.activity = null
        AdHelp.detach()
    }

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        d("GuruApplovinFlutterPlugin onAttachedToEngine")
        // This channel name must match the one the Dart side opens, or calls never arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "guru_applovin_flutter")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        // Only the handler is removed. The channel field stays assigned.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // This guard runs before dispatch, so no handler runs without an activity, not even
        // isTablet or hasUserConsent.
        if (activity == null) {
            w("GuruApplovinFlutterPlugin onMethodCall activity is null")
            result.error("no_activity", "firebase_admob plugin requires a foreground activity", null)
            return
        }
        // MethodCall.argument reads keys only from map-like arguments, so the id is read only when
        // the arguments are a Map. With null or non-map arguments the id is null, and every ad
        // handler then answers no_hash_id.
        val id = if (call.arguments is Map<*, *>) call.argument<Int>("id") else null
        d("GuruApplovinFlutterPlugin onMethodCall id: $id method:${call.method}")

        // Unknown method names answer notImplemented, which the Dart side receives as a
        // MissingPluginException.
        when (call.method) {
            "initialize" -> {
                callInitialize(call, result)
            }
            "setDebugMode" -> {
                callSetDebugMode(call, result)
            }
            "openDebugger" -> {
                callOpenDebugger(result)
            }
            "isTablet" -> {
                callIsTablet(result)
            }
            "loadInterstitialAd" -> {
                callLoadInterstitialAd(id, call, result)
            }
            "showInterstitialAd" -> {
                callShowInterstitialAd(id, call, result)
            }
            "disposeInterstitialAd" -> {
                callDisposeInterstitialAd(id, result)
            }
            "getInterstitialAdState" -> {
                callGetInterstitialAdsState(id, result)
            }
            "loadRewardedVideoAd" -> {
                callLoadRewardedVideoAd(id, call, result)
            }
            "showRewardedVideoAd" -> {
                callShowRewardedVideoAd(id, call, result)
            }
            "disposeRewardedAd" -> {
                callDisposeRewardedVideoAd(id, result)
            }
            "getRewardedAdState" -> {
                callGetRewardedAdsState(id, result)
            }
            "getBannerAdSize" -> {
                callGetBannerAdSize(call, result)
            }
            "loadBannerAd" -> {
                callLoadBannerAd(id, call, result)
            }
            "showBannerAd" -> {
                callShowBannerAd(id, call, result)
            }
            "disposeBannerAd" -> {
                callDisposeBannerAd(id, result)
            }
            "hideBannerAd" -> {
                callHideBannerAd(id, result)
            }
            "isInterstitialAdLoaded" -> {
                callInterstitialAdLoaded(id, result)
            }
            "updateOrientation" -> {
                callUpdateOrientation(call, result)
            }
            "gatherConsentAndInitialize" -> {
                callGatherConsentAndInitialize(call, result)
            }
            "afterAcceptPrivacy" -> {
                callAfterAcceptPrivacy(call, result)
            }
            "hasUserConsent" -> {
                callHasUserConsent(result)
            }
            "loadMrecAd" -> {
                callLoadMrecAd(id, call, result)
            }
            "showMrecAd" -> {
                callShowMrecAd(id, call, result)
            }
            "hideMrecAd" -> {
                callHideMrecAd(id, result)
            }
            "disposeMrecAd" -> {
                callDisposeMrecAd(id, result)
            }
            else -> result.notImplemented()
        }
    }

    private fun callSetDebugMode(call: MethodCall, result: Result) {
        if (activity == null) {
            w("applovin native callSetDebugMode activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        // A missing debug_mode argument counts as false and turns verbose SDK logging off.
        val debugMode = call.argument<Boolean>("debug_mode") ?: false
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(debugMode)
        result.success(true)
    }

    private fun callOpenDebugger(result: Result) {
        // Opens the mediation debugger UI and answers true at once, without waiting for the
        // debugger to close.
        AppLovinSdk.getInstance(activity).showMediationDebugger()
        result.success(true)
    }

    /**
     * Only the first call that passes the key and activity checks gets past this flag, including
     * calls routed from the consent fallback and from the consent listener, so several callers can
     * race to initialize and only one proceeds.
     */
    private val initialized = AtomicBoolean(false)
    /** Results already handled here: the consent paths may hand in the same result twice. */
    private val initializeResults = mutableSetOf<Result>()
    private fun callInitialize(call: MethodCall, result: Result) {
        // The delayed fallback, the consent listener and the check after gather can all pass in
        // the same Result. A Result that was already seen returns without answering, because
        // Flutter allows a reply to be submitted only once.
        if (!initializeResults.add(result)) return
        // The flag is flipped before the key and activity are checked, and cleared again when they
        // fail. A later call is answered true without initializing again.
        if (initialized.compareAndSet(false, true).not()) {
            d("call already initialized! ignore!")
            result.success(true)
            return
        }
        // Copied into a local so the null check below lets Kotlin treat it as non-null for the SDK
        // builder.
        val activity = activity
        // A missing key becomes an empty string, so null and blank are both rejected here.
        // initialized is reset so a later call can try again.
        val maxSdkKey = call.argument<String>("max_sdk_key") ?: ""
        if (maxSdkKey.isNullOrBlank()) {
            d("maxSdkKey isNullOrBlank")
            initialized.set(false)
            result.error("maxSdkKey invalid", "maxSdkKey invalid", null)
            return
        }
        if (activity == null) {
            d("Activity Not Attached!")
            initialized.set(false)
            result.error("activity not attached", "activity not attached", null)
            return
        }
        // The optional arguments fall back to false, an empty user id and an empty creative key.
        val debugMode = call.argument<Boolean>("debug_mode") ?: false
        val userId = call.argument<String>("user_id") ?: ""
        val tpCreativeKey = call.argument<String>("tp_creative_key") ?: ""
        val amazonAppId = call.argument<String?>("amazon_appId")
        // Amazon ad registration runs only with a non-blank app id. It is set to report MAX as its
        // mediation network, accept MRAID 1.0 through 3.0 under a custom policy, use geolocation,
        // and log only in debug mode.
        if (!amazonAppId.isNullOrBlank() && this.activity != null) {
            AdRegistration.getInstance(amazonAppId, this.activity)
            AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.useGeoLocation(true)
            AdRegistration.enableLogging(debugMode)
        }
        val pubmaticStoreUrl = call.argument<String?>("pubmatic_store_url")
        if (!pubmaticStoreUrl.isNullOrBlank()) {
            val applicationInfo = POBApplicationInfo()
            // A malformed store URL makes URL() throw. The failure is logged, and the application
            // info still goes to OpenWrap without a store URL.
            kotlin.runCatching {
                applicationInfo.setStoreURL(URL(pubmaticStoreUrl))
            }.onFailure {
                w("set pubmatic Store url error $it")
            }
            OpenWrapSDK.setApplicationInfo(applicationInfo)
        }
        val uid2Token = call.argument<String?>("uid2_token")
        // The token reaches the partner SDKs only when AdHelp.setUid2Token accepts it. The same
        // token goes to InMobi inside a JSON object, to OpenWrap as an external user id, to
        // TradPlus as an advertising token and to MobileFuse as an extended user id, all under one
        // fixed source name.
        if (uid2Token != null && AdHelp.setUid2Token(uid2Token)) {
            d("set uid2Token success")
            // inmobi
            val jsonObject = JSONObject()
            jsonObject.put("uidapi.com", uid2Token)
            InMobiSdk.setPublisherProvidedUnifiedId(jsonObject)
            // pubmatic
            val externalUserId = POBExternalUserId("uidapi.com", uid2Token)
            externalUserId.atype = 1
            OpenWrapSDK.addExternalUserId(externalUserId)
            // tradplus
            val userDataInfo = UserDataInfo()
            userDataInfo.setAdvertisingToken(uid2Token)
            TPSettingManager.getInstance().setUserDataInfo(userDataInfo)
            // mf
            MobileFuseTargetingData.setExtendedUserId("uidapi.com", uid2Token)
        }
        // The configuration uses the activity captured above and names MAX as the mediation
        // provider.
        val builder = AppLovinSdkInitializationConfiguration.builder(maxSdkKey, activity)
            .setMediationProvider(AppLovinMediationProvider.MAX)
        val segmentBuilder = MaxSegmentCollection.builder()
        val segments = call.argument<String?>("segments")
        // Segments arrive as a JSON string that Gson parses into SegmentCollectionWrapper. An
        // entry is added only if its key is positive and it has at least one value, so key 0, or
        // key 5 with an empty list, is skipped.
        if (!segments.isNullOrBlank()) {
            GsonUtil.gson.fromJson(segments, SegmentCollectionWrapper::class.java)
                .segments.forEach {
                if (it.key > 0 && it.values.isNotEmpty()) {
                    segmentBuilder.addSegment(MaxSegment(it.key, it.values))
                    i("addSegment ${it.key} ${it.values}")
                }
            }
        }
        // A segment collection is always set, and it is empty when no segments string was given.
        builder.setSegmentCollection(segmentBuilder.build())
        val configuration = builder.build()
        // These settings are applied to the SDK instance before initialize is called. The user
        // identifier is set only when non-empty, and audio is muted whatever the arguments say.
        AppLovinSdk.getInstance(activity).settings?.let {
            if (userId.isNotEmpty()) {
                it.userIdentifier = userId
                d("set userId${userId} success")
            } else {
                d("userId is null")
            }
            it.isMuted = true
            it.setVerboseLogging(debugMode)
            it.setExtraParameter("enable_black_screen_fixes", "true")
        }
        // A local flag captured by the completion callback, so the callback answers result at most
        // once even if it runs again.
        var isInvoked = false
        // Initialize the AppLovin SDK
        AppLovinSdk.getInstance(this@GuruApplovinFlutterPlugin.activity)
            .initialize(configuration) { appLovinSdkConfiguration: AppLovinSdkConfiguration? ->
                if (!isInvoked) {
                    result.success(true)
                }
                d("AppLovinSdk initializeSdk success")
                isInvoked = true
                // After AppLovin reports completion, Google Mobile Ads is initialized on an IO
                // coroutine. With a non-empty tp_creative_key, GuardManager is started on the main
                // thread. Both use the activity current when the callback runs and are skipped if
                // it has been detached by then.
                this@GuruApplovinFlutterPlugin.activity?.let { activity ->
                    CoroutineScope(Dispatchers.IO).launch {
                        MobileAds.initialize(activity) {
                            i("MobileAds initialize completed!")
                        }
                    }
                    if (tpCreativeKey.length > 0) {
                        handler.post {
                            w("tpCreativeKey $tpCreativeKey")
                            // A failure in initGuard is logged rather than thrown, and the result
                            // has already been answered above.
                            kotlin.runCatching {
                                GuardManager.getInstance().initGuard(activity, tpCreativeKey)
                            }.onFailure {
                                w("GuardManager initGuard error! $it")
                            }
                        }
                    }
                }
            }
    }

    private fun callIsTablet(result: Result) {
        if (activity == null) {
            w("applovin native callIsTablet activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        // Answers AppLovin's tablet classification of the device.
        result.success(AppLovinSdkUtils.isTablet(activity))
    }

    /**
     * The delayed initialize that consent gathering posts. It is cleared when a consent path
     * cancels it, so a later gathering call can post a new one.
     */
    private var lateInitRunnable: Runnable? = null
    /**
     * A main-looper handler shared by the 15-second fallback and the guard startup.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Built on first use from the activity attached at that moment, then kept for the plugin's
     * lifetime.
     */
    private val consentManager: ConsentManager by lazy {
        ConsentManager(activity!!)
    }

    private fun callGatherConsentAndInitialize(call: MethodCall, result: Result) {
        Logger.d("GuruAds", "callGatherConsentAndInitialize ${call.argument<Any>("debug_geography")}")
        // These arguments only affect consent testing. A single test device id string becomes a
        // one-element set, and no id gives an empty set.
        val debugGeography = call.argument<Int>("debug_geography")
        val deviceIds = call.argument<String>("test_device_id")?.let {
            setOf(it)
        } ?: emptySet()
        Logger.d("GuruAds", "callGatherConsentAndInitialize debugGeography:$debugGeography, deviceIds:$deviceIds")
        // Only a call made while no fallback is set posts one. It runs callInitialize with this
        // call's arguments and result after 15000 ms, so initialization still happens if consent
        // never allows ads.
        if (lateInitRunnable == null) {
            val runnable = Runnable {
                callInitialize(call, result)
            }
            handler.postDelayed(runnable, 15000)
            lateInitRunnable = runnable
        }
        // The completion listener logs any consent error, but it initializes only when
        // canRequestAds is true.
        val consentRequest = ConsentRequest.Builder(activity!!)
            .debugGeography(debugGeography)
            .addDeviceIds(deviceIds)
            .withConsentGatheringCompleteListener { error ->
                error?.let {
                    Logger.d("GuruAds", "gather consent error! ${it.errorCode}: ${it.message}")
                }
                if (consentManager.canRequestAds) {
                    // Ads may be requested now: cancel the delayed fallback and initialize
                    lateInitRunnable?.let { handler.removeCallbacks(it) }
                    // Clearing the field lets a later gatherConsentAndInitialize post a fresh
                    // fallback.
                    lateInitRunnable = null
                    callInitialize(call, result)
                }
            }.build()
        // Anything thrown by gather is logged, leaving the fallback or the check below to start
        // initialization.
        try {
            consentManager.gather(consentRequest)
        } catch (t: Throwable) {
            Logger.d("GuruAds", "gather consent error! $t")
        }
        // canRequestAds is also checked right after gather, not only in the listener. If both
        // paths reach callInitialize with the same result, initializeResults drops the second.
        if (consentManager.canRequestAds) {
            // Ads may be requested now: cancel the delayed fallback and initialize
            lateInitRunnable?.let { handler.removeCallbacks(it) }
            lateInitRunnable = null
            callInitialize(call, result)
        }
    }

    private fun callLoadInterstitialAd(id: Int?, call: MethodCall, result: Result) {
        d("applovin native callLoadInterstitialAd")
        if (id == null) {
            result.error(
                "no_hash_id",
                "load interstitialAd lose hash id",
                null,
            )
            return
        }
        // The ad object is fetched or created before the adUnitId is checked. An ad already in
        // LOADED status answers true without loading again.
        val interstitialAd = InterstitialAd.createInterstitial(id, channel)
        if (interstitialAd.status == AdStatus.LOADED) {
            w("applovin native callLoadInterstitialAd ad is loaded")
            result.success(true)
            return
        }

        val adUnitId: String? = call.argument("adUnitId")

        if (adUnitId.isNullOrEmpty()) {
            w("applovin native callLoadInterstitialAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for ad id=" + interstitialAd.id,
                null,
            )
            return
        }
        // The Amazon slot id may be null and is passed to load as it is.
        val adAmazonSlotId: String? = call.argument("adAmazonSlotId")
        if (this.activity == null) {
            w("applovin native callLoadInterstitialAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }

        d("applovin native callLoadInterstitialAd load adAmazonSlotId:$adAmazonSlotId")
        interstitialAd.load(this.activity!!, adUnitId, adAmazonSlotId)
        // True here only reports that loading was started. This method doesn't wait for the load
        // to finish.
        result.success(true)
    }

    private fun callShowInterstitialAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            w("applovin native callShowInterstitialAd lose hash id")
            result.error(
                "no_hash_id",
                "show interstitialAd lose hash id",
                null,
            )
            return
        }
        val interstitialAd = InterstitialAd.getAdForId(id)

        // Showing needs an ad for this id in LOADED status. The answer is whatever show returns
        // for the optional placement argument.
        if (interstitialAd != null && interstitialAd.status == AdStatus.LOADED) {
            val show = interstitialAd.show(call.argument("placement"))
            result.success(show)
            d("applovin native callShowInterstitialAd show")
        } else {
            w("applovin native callShowInterstitialAd ad is not loaded")
            result.error(
                "ad_not_loaded",
                "show failed for interstitial ad, no ad was loaded",
                null,
            )
        }
    }

    private fun callInterstitialAdLoaded(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callInterstitialAdLoaded lose hash id")
            result.error(
                "no_hash_id",
                "is interstitialAd loaded lose hash id",
                null,
            )
            return
        }
        val interstitialAd = InterstitialAd.getAdForId(id)
        // Unlike show, a missing ad is an error here, while an existing ad in any status other
        // than LOADED answers false.
        if (interstitialAd == null) {
            w("applovin native callInterstitialAdLoaded ad is not loaded")
            result.error(
                "no_ad_for_id",
                "isAdLoaded failed, no add exists for interstitialAd id=" + id,
                null,
            )
            return
        }
        if (interstitialAd.status == AdStatus.LOADED) {
            result.success(true)
        } else {
            result.success(false)
        }
        d("applovin native callInterstitialAdLoaded status:${interstitialAd.status}")
    }

    private fun callDisposeInterstitialAd(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callDisposeInterstitialAd no_hash_id")
            result.error(
                "no_hash_id",
                "dispose interstitialAd lose hash id",
                null,
            )
        } else {
            // An unknown id answers ad_not_found. Otherwise true is sent once dispose returns.
            val interstitialAd = InterstitialAd.getAdForId(id)
            if (interstitialAd != null) {
                interstitialAd.dispose()
                result.success(true)
            } else {
                w("applovin native callDisposeInterstitialAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for interstitialAd ad, not found ad",
                    null,
                )
            }
        }
    }

    private fun callGetInterstitialAdsState(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callGetInterstitialAdsState no_hash_id")
            result.error(
                "no_hash_id",
                "get Interstitial STATE lose hash id",
                null,
            )
        } else {
            val interstitialAd = InterstitialAd.getAdForId(id)
            if (interstitialAd != null) {
                // The value from getState() is passed to Dart unchanged.
                val state = interstitialAd.getState()
                d(
                    "applovin native callGetInterstitialAdsState[${interstitialAd.getAdUnitId()}] " +
                            "ad.getState() = $state",
                )
                result.success(state)
            } else {
                w("applovin native callGetInterstitialAdsState ad_not_found")
                result.error(
                    "ad_not_found",
                    "getAdState for Interstitial ad, not found ad",
                    null,
                )
            }
        }
    }

    private fun callLoadRewardedVideoAd(id: Int?, call: MethodCall, result: Result) {
        d("RewardedVideo applovin native callLoadRewardedVideoAd")
        if (id == null) {
            w("RewardedVideo applovin native callLoadRewardedVideoAd lose hash id")
            result.error(
                "no_hash_id",
                "load rewardedVideoAd lose hash id",
                null,
            )
            return
        }
        // Same flow as the interstitial load: fetch or create first, then answer true at once if
        // the ad is already LOADED.
        val rewardedVideoAd = RewardedVideoAd.createRewardedVideo(id, channel)
        if (rewardedVideoAd.status == AdStatus.LOADED) {
            w("RewardedVideo applovin native callLoadRewardedVideoAd ad is loaded")
            result.success(true)
            return
        }
        val adUnitId: String? = call.argument("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            w("RewardedVideo applovin native callLoadRewardedVideoAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for rewarded video id=" + rewardedVideoAd.id,
                null,
            )
            return
        }
        if (this.activity == null) {
            w("RewardedVideo applovin native callLoadRewardedVideoAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        d("RewardedVideo applovin native callLoadRewardedVideoAd load")
        // Unlike the interstitial load, a missing Amazon slot id becomes an empty string rather
        // than null.
        val adAmazonSlotId: String = call.argument("adAmazonSlotId") ?: ""
        rewardedVideoAd.load(this.activity!!, adUnitId, adAmazonSlotId)
        result.success(true)
    }

    private fun callShowRewardedVideoAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            w("RewardedVideo applovin native callShowRewardedVideoAd lose hash id")
            result.error(
                "no_hash_id",
                "show rewardedVideoAd lose hash id",
                null,
            )
            return
        }
        val rewardedVideoAd = RewardedVideoAd.getAdForId(id)
        // As with interstitials, only an ad in LOADED status is shown, and the answer is show's
        // return value.
        if (rewardedVideoAd != null && rewardedVideoAd.status == AdStatus.LOADED) {
            val show = rewardedVideoAd.show(call.argument("placement"))
            result.success(show)
            d(
                "RewardedVideo applovin native callShowRewardedVideoAd show",
            )
        } else {
            w("RewardedVideo applovin native callShowRewardedVideoAd ad is not loaded")
            result.error(
                "ad_not_loaded",
                "show failed for rewardedVideo ad, no ad was loaded",
                null,
            )
        }
    }

    private fun callDisposeRewardedVideoAd(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callDisposeRewardedVideoAd no_hash_id")
            result.error(
                "no_hash_id",
                "dispose rewardedVideoAd lose hash id",
                null,
            )
        } else {
            // An unknown id answers ad_not_found. Otherwise true is sent after dispose.
            val rewardedVideoAd = RewardedVideoAd.getAdForId(id)
            if (rewardedVideoAd != null) {
                rewardedVideoAd.dispose()
                result.success(true)
            } else {
                w("applovin native callDisposeRewardedVideoAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for rewardedVideo ad, not found ad",
                    null,
                )
            }
        }
    }

    private fun callGetRewardedAdsState(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callGetRewardedAdsState no_hash_id")
            result.error("no_hash_id", "get Rewarded STATE lose hash id", null)
        } else {
            val rewardedVideoAd = RewardedVideoAd.getAdForId(id)
            if (rewardedVideoAd != null) {
                // The state property is sent to Dart unchanged.
                result.success(rewardedVideoAd.state)
            } else {
                result.error(
                    "ad_not_found",
                    "get ad state for rewardedVideo ad, not found ad",
                    null,
                )
            }
        }
    }

    /**
     * Converts a Dart logical-pixel offset to device pixels. The value is truncated to whole dp
     * first, so 12.7 becomes 12 dp, which is 36 px at a density of 3. Null passes through as null.
     */
    private fun dpToPx(dp: Double?): Float? {
        if (dp == null) {
            return null
        }
        return AppLovinSdkUtils.dpToPx(activity, dp.toInt()).toFloat()
    }

    private fun callGetBannerAdSize(call: MethodCall, result: Result) {
        if (activity == null) {
            w("applovin native callGetBannerAdSize activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        // The height is 90 dp on tablets and 50 dp otherwise, converted to pixels, so a phone at
        // density 3 gets 150.0. The width is always sent as -1.0.
        val isTablet = AppLovinSdkUtils.isTablet(activity)
        val height = AppLovinSdkUtils.dpToPx(activity, if (isTablet) 90 else 50)
        val size = mapOf(
            "width" to -1.0,
            "height" to height.toDouble(),
        )
        result.success(size)
        w("native callGetBannerAdSize $size")
    }

    private fun callLoadBannerAd(id: Int?, call: MethodCall, result: Result) {
        d("applovin native callLoadBannerAd")
        if (id == null) {
            result.error(
                "no_hash_id",
                "load bannerAd lose hash id",
                null,
            )
            return
        }
        val adUnitId: String? = call.argument("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            w("applovin native callLoadBannerAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for ad id=$id",
                null,
            )
            return
        }
        val adAmazonSlotId: String? = call.argument("adAmazonSlotId")
        val placement: String? = call.argument("placement")
        if (this.activity == null) {
            w("applovin native callLoadBannerAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        // Unlike interstitial and rewarded loads, the banner is created only after every argument
        // and the activity have passed. load also receives the placement.
        val bannerAd = BannerAd.createBanner(id, channel)
        d("applovin native callLoadBannerAd load")
        bannerAd.load(this.activity!!, adUnitId, adAmazonSlotId, placement)
        result.success(true)
    }

    private fun callShowBannerAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            w("applovin native callShowBannerAd lose hash id")
            result.error(
                "no_hash_id",
                "show bannerAd lose hash id",
                null,
            )
            return
        }
        val bannerAd = BannerAd.getAdForId(id)
        // Only a banner in LOADED or HIDDEN status can be shown, so a hidden banner can be shown
        // again. No banner, or any other status, answers ad_not_loaded with the status in the
        // message.
        if (bannerAd == null || (bannerAd.status != AdStatus.LOADED && bannerAd.status != AdStatus.HIDDEN)) {
            w(
                "applovin native callShowBannerAd ad is not loaded " +
                    "${bannerAd?.status}",
            )
            result.error(
                "ad_not_loaded",
                "show failed for banner ad, no ad was loaded " +
                    "${bannerAd?.status}",
                null,
            )
            return
        }
        // The position defaults to BannerPosition.BOTTOM and the offset to 0.0 dp, which dpToPx
        // turns into 0 px.
        val position = call.argument<Int>("position") ?: BannerPosition.BOTTOM
        val offset = call.argument<Double>("offset") ?: 0.0
        if (this.activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            w("applovin native callShowBannerAd activity is null")
            return
        }
        bannerAd.show(this.activity!!, position, dpToPx(offset))
        result.success(true)
        d("applovin native callShowBannerAd show")
    }

    private fun callDisposeBannerAd(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callDisposeBannerAd no_hash_id")
            result.error(
                "no_hash_id",
                "dispose bannerAd lose hash id",
                null,
            )
        } else {
            // The activity is checked before the lookup because dispose takes the activity.
            if (this.activity == null) {
                w("applovin native callDisposeBannerAd activity_is_null")
                result.error("activity_is_null", "activity is detached", null)
                return
            }
            val bannerAd = BannerAd.getAdForId(id)
            if (bannerAd != null) {
                bannerAd.dispose(this.activity!!)
                result.success(true)
            } else {
                w("applovin native callDisposeBannerAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for bannerAd ad, no add exists for id=$id",
                    null,
                )
            }
        }
    }

    private fun callHideBannerAd(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callHideBannerAd no_hash_id")
            result.error(
                "no_hash_id",
                "hide bannerAd lose hash id",
                null,
            )
            return
        }
        // Here the lookup comes first, so an unknown id answers ad_not_loaded before the activity
        // is checked.
        val bannerAd = BannerAd.getAdForId(id)
        if (bannerAd != null) {
            if (this.activity == null) {
                w("applovin native callHideBannerAd activity_is_null")
                result.error("activity_is_null", "activity_is_null", null)
                return
            }
            bannerAd.hide(this.activity!!)
            result.success(true)
        } else {
            w("applovin native callHideBannerAd ad_not_loaded")
            result.error(
                "ad_not_loaded",
                "bannerAd is null",
                null,
            )
        }
    }

    private fun callUpdateOrientation(call: MethodCall, result: Result) {
        // The orientation defaults to 0 when missing. Banners and MRECs are both told, and the
        // call answers true even without an activity.
        val orientation = call.argument<Int>("orientation") ?: 0
        this.activity?.let {
            BannerAd.orientationChanged(it, orientation)
            MrecAd.orientationChanged(it, orientation)
        }
        result.success(true)
    }

    private fun callAfterAcceptPrivacy(call: MethodCall, result: Result) {
        i("applovin native callAfterAcceptPrivacy")
        // Records consent as granted in AppLovin's privacy settings. No handler here sets it back
        // to false.
        AppLovinPrivacySettings.setHasUserConsent(true, activity)
        result.success(true)
    }

    private fun callHasUserConsent(result: Result) {
        // Answers the consent flag AppLovin currently stores.
        result.success(AppLovinPrivacySettings.hasUserConsent(activity))
    }

    private fun callLoadMrecAd(id: Int?, call: MethodCall, result: Result) {
        d("applovin native callLoadMrecAd")
        if (id == null) {
            result.error(
                "no_hash_id",
                "load mrecAd lose hash id",
                null,
            )
            return
        }
        val adUnitId: String? = call.argument("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            w("applovin native callLoadMrecAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for ad id=$id",
                null,
            )
            return
        }
        val adAmazonSlotId: String? = call.argument("adAmazonSlotId")
        val placement: String? = call.argument("placement")
        if (this.activity == null) {
            w("applovin native callLoadMrecAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        // Mirrors the banner load: every check runs first, then createMrec and load with the slot
        // id and placement.
        val mrecAd = MrecAd.createMrec(id, channel)
        d("applovin native callLoadMrecAd load")
        mrecAd.load(this.activity!!, adUnitId, adAmazonSlotId, placement)
        result.success(true)
    }

    private fun callShowMrecAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            w("applovin native callShowMrecAd lose hash id")
            result.error(
                "no_hash_id",
                "show mrecAd lose hash id",
                null,
            )
            return
        }
        val mrecAd = MrecAd.getAdForId(id)
        // Like banners, an MREC in LOADED or HIDDEN status can be shown, so hiding and showing
        // again works.
        if (mrecAd == null || ((mrecAd.status != AdStatus.LOADED) && mrecAd.status != AdStatus.HIDDEN)) {
            w("applovin native callShowMrecAd ad is not loaded ${mrecAd?.status}")
            result.error(
                "ad_not_loaded",
                "show failed for mrec ad, no ad was loaded ${mrecAd?.status}",
                null,
            )
            return
        }
        // Both offsets are optional dp values. A missing one reaches show as null after dpToPx.
        val horizontalOffset = call.argument<Double>("horizontalOffset")
        val verticalOffset = call.argument<Double>("verticalOffset")
        w("horizontalOffset:$horizontalOffset verticalOffset:$verticalOffset")
        if (this.activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            w("applovin native callShowMrecAd activity is null")
            return
        }
        mrecAd.show(
            this.activity!!,
            dpToPx(horizontalOffset),
            dpToPx(verticalOffset),
        )
        result.success(true)
        d("applovin native callShowMrecAd show")
    }

    private fun callDisposeMrecAd(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callDisposeMrecAd no_hash_id")
            result.error(
                "no_hash_id",
                "dispose mrecAd lose hash id",
                null,
            )
        } else {
            // As with banners, the activity is checked first because dispose takes it.
            if (this.activity == null) {
                w("applovin native callDisposeMrecAd activity_is_null")
                result.error("activity_is_null", "activity is detached", null)
                return
            }
            val mrecAd = MrecAd.getAdForId(id)
            if (mrecAd != null) {
                mrecAd.dispose(this.activity!!)
                result.success(true)
            } else {
                w("applovin native callDisposeMrecAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for mrecAd ad, no add exists for id=$id",
                    null,
                )
            }
        }
    }

    private fun callHideMrecAd(id: Int?, result: Result) {
        if (id == null) {
            w("applovin native callHideMrecAd no_hash_id")
            result.error(
                "no_hash_id",
                "hide mrectAd lose hash id",
                null,
            )
            return
        }
        // The lookup comes before the activity check, so an unknown id answers ad_not_loaded.
        val mrecAd = MrecAd.getAdForId(id)
        if (mrecAd != null) {
            if (this.activity == null) {
                w("applovin native callHideMrecAd activity_is_null")
                result.error("activity_is_null", "activity_is_null", null)
                return
            }
            mrecAd.hide(this.activity!!)
            result.success(true)
        } else {
            w("applovin native callHideMrecAd ad_not_loaded")
            result.error(
                "ad_not_loaded",
                "mrecAd is null",
                null,
            )
        }
    }

    // Logging shortcuts under the "Ads" tag
    private fun d(message: String) {
        Logger.d("Ads", message)
    }

    private fun w(message: String) {
        Logger.w("Ads", message)
    }

    private fun i(message: String) {
        Logger.i("Ads", message)
    }
}
