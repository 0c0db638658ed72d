/*
 * Tests the AppLovin ads plugin end to end on a Robolectric MainActivity. Each call goes out on
 * the guru_applovin_flutter channel through the Dart helper, and events() reads back the method
 * calls the plugin sent to Dart on that channel. Tests compare answers with the state the plugin
 * leaves in the ad SDKs, the activity's view tree and the consent library, including how it reacts
 * to a lost network and to the activity being destroyed or recreated. Shared helpers run the whole
 * load, show, hide and dispose sequence for a single id.
 */
package flutter.guru.guru_applovin_flutter

import android.net.ConnectivityManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.impl.mediation.AdServer
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.inmobi.sdk.InMobiSdk
import com.mobilefuse.sdk.MobileFuseTargetingData
import com.pubmatic.sdk.common.OpenWrapSDK
import com.tradplus.ads.base.network.TPSettingManager
import guard.sdk.internal.impl.net.GuardServer
import io.flutter.plugin.common.MethodCall
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import spider.solitaire.card.games.free.klondike.patience.Answer
import spider.solitaire.card.games.free.klondike.patience.Dart
import spider.solitaire.card.games.free.klondike.patience.MainActivity
import java.time.Duration
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The ads plugin's jobs through its channel on the running app. The ad registries are static, so
 * each test uses its own ad ids.
 */
@RunWith(RobolectricTestRunner::class)
class GuruApplovinFlutterPluginTest {
    private lateinit var dart: Dart
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read from the controller on each use, so after recreate() it is the new activity.
     */
    private val activity get() = controller.get()

    @Before
    fun start() {
        dart = Dart()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Named pairs become the argument map. timeoutMs bounds the wait for a reply; the consent
     * timeout test passes 300 so the call returns before its reply, and that reply later lands on
     * the same Answer.
     */
    private fun call(method: String, vararg arguments: Pair<String, Any?>, timeoutMs: Long = 5_000): Answer =
        dart.call("guru_applovin_flutter", method, mapOf(*arguments), timeoutMs)

    private fun events(): List<MethodCall> = dart.callsOn("guru_applovin_flutter")

    private fun container(id: Int) = activity.findViewById<ViewGroup>(id)!!

    /**
     * Turns dp into pixels using the display density, as a Float so it can be compared with view
     * values.
     */
    private fun px(dp: Int) = dp * activity.resources.displayMetrics.density

    @Test
    fun initializeWithoutKeyAnswersErrorAndALaterCallStillInitializes() {
        // A missing key answers an error without blocking the next initialize, which still brings
        // the SDK up.
        assertEquals("maxSdkKey invalid", call("initialize").errorCode)
        assertEquals(true, call("initialize", "max_sdk_key" to "key").value)
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized)
    }

    @Test
    fun initializeAnswersOnceMaxIsUpWithUserAndSegmentsAndOnlyOnce() {
        // Of the three segments only key 1 with values 1 and 2 survives; key 0 and the segment
        // with no values are dropped, as the kept list shows.
        val segments = """{"segments":[{"key":1,"values":[1,2]},{"key":0,"values":[3]},{"key":2,"values":[]}]}"""
        val answer = call("initialize", "max_sdk_key" to "key", "user_id" to "user-7", "segments" to segments)

        assertEquals(true, answer.value)
        val sdk = AppLovinSdk.getInstance(activity)
        assertTrue(sdk.isInitialized)
        assertEquals("user-7", sdk.settings.userIdentifier)
        // The SDK ends up muted, though no argument asked for it.
        assertTrue(sdk.settings.isMuted)
        val kept = sdk.initializationConfiguration.segmentCollection.segments
        assertEquals(listOf(1 to listOf(1, 2)), kept.map { it.key to it.values })
        // Only the first call initializes; a later one is answered without initializing again.
        assertEquals(true, call("initialize", "max_sdk_key" to "key", "user_id" to "user-8").value)
        assertEquals("user-7", sdk.settings.userIdentifier)
    }

    @Test
    fun uid2TokenReachesTheOtherNetworksAndEveryAdLoad() {
        call("initialize", "max_sdk_key" to "key", "uid2_token" to "uid2-token")

        assertEquals("uid2-token", InMobiSdk.getPublisherProvidedUnifiedId().getString("uidapi.com"))
        assertEquals("uid2-token", OpenWrapSDK.getExternalUserIds().last().id)
        assertEquals("uid2-token", TPSettingManager.getInstance().userDataInfo.advertisingToken)
        assertEquals("uid2-token", MobileFuseTargetingData.getExtendedUserId("uidapi.com"))
        // Counting from the request count taken here leaves out loads made by earlier tests,
        // because AdServer.requests is shared.
        val before = AdServer.requests.size
        for (load in listOf("loadInterstitialAd", "loadRewardedVideoAd", "loadBannerAd", "loadMrecAd")) {
            call(load, "id" to 71, "adUnitId" to "unit")
        }
        // The banner and MREC under id 71 are disposed so they do not stay in the static
        // registries.
        call("disposeBannerAd", "id" to 71)
        call("disposeMrecAd", "id" to 71)
        val loads = AdServer.requests.drop(before)
        // Each of the four loads carried the token as its uid2_token extra parameter, and no load
        // carried any other value.
        assertEquals(listOf("uid2-token"), loads.map { it.extraParameters["uid2_token"] }.distinct())
        assertEquals(4, loads.size)
    }

    @Test
    fun tpCreativeKeyStartsTheGuard() {
        val backend = MockWebServer().apply { enqueue(MockResponse().setBody("{}")) }
        // Points the guard at this server so its config request, which carries the tp_creative_key
        // as app_key, can be read; settle gives that request time to go out.
        GuardServer.baseUrl = backend.url("/").toString()
        call("initialize", "max_sdk_key" to "key", "tp_creative_key" to "creative-key")
        Dart.settle(1_000)

        assertEquals("creative-key", backend.takeRequest(5, SECONDS)!!.requestUrl!!.queryParameter("app_key"))
        backend.shutdown()
    }

    private fun offline() = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun gatherConsent(geography: Int, timeoutMs: Long = 5_000) =
        call("gatherConsentAndInitialize", "max_sdk_key" to "key", "debug_geography" to geography, timeoutMs = timeoutMs)

    @Test
    fun consentNotRequiredInitializesAtOnce() {
        // With geography 2 the consent status ends NOT_REQUIRED and initialize runs without a
        // form.
        assertEquals(true, gatherConsent(geography = 2).value)
        assertEquals(ConsentStatus.NOT_REQUIRED, UserMessagingPlatform.getConsentInformation(activity).consentStatus)
        // A later gather is answered once, though both of its consent paths reach initialize.
        assertEquals(true, gatherConsent(geography = 2).value)
        Dart.settle()
    }

    @Test
    fun consentRequiredInitializesAfterTheForm() {
        // The answer comes only after the consent status is OBTAINED.
        assertEquals(true, gatherConsent(geography = 1).value)
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(activity).consentStatus)
    }

    @Test
    fun consentThatNeverAllowsAdsInitializesAfter15Seconds() {
        // Offline, the consent request for geography 1 never allows ads, so only the plugin's 15
        // second fallback produces the answer.
        offline()
        val answer = gatherConsent(geography = 1, timeoutMs = 300)
        // The main looper is advanced by hand: after 14 seconds there is no answer, and the
        // fifteenth second releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertFalse(answer.answered)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Dart.settle { answer.answered }
        assertEquals(true, answer.value)
    }

    /** Loads, shows and disposes one full-screen ad; [extra] are the events between revenue and hidden. */
    private fun fullScreenAdJob(kind: String, load: String, show: String, state: String, dispose: String, id: Int, extra: List<String>) {
        assertEquals("ad_not_loaded", call(show, "id" to id).errorCode)
        assertEquals(true, call(load, "id" to id, "adUnitId" to "unit-$id").value)
        assertEquals(AdStatus.LOADED, call(state, "id" to id).value)
        assertEquals(true, call(show, "id" to id, "placement" to "level_end").value)

        val sent = events()
        // The order is fixed as loaded, displayed, impression, extra, hidden; extra holds the
        // reward event for rewarded video and nothing for interstitials.
        assertEquals(listOf("on${kind}Loaded", "on${kind}Displayed", "onAdImpression") + extra + "on${kind}Hidden", sent.map { it.method })
        assertEquals(id, sent[0].argument<Int>("id"))
        assertEquals("unit-$id", sent[1].argument<String>("ad_unit_name"))
        // The placement passed to show reaches the impression event as ad_placement inside its
        // payload map.
        assertEquals("level_end", sent[2].argument<Map<String, Any?>>("payload")!!["ad_placement"])
        // A shown ad is used up.
        assertEquals(AdStatus.CREATED, call(state, "id" to id).value)
        assertEquals("ad_not_loaded", call(show, "id" to id).errorCode)
        // Dispose removes the id entirely, so the state call then answers ad_not_found instead of
        // a status.
        assertEquals(true, call(dispose, "id" to id).value)
        assertEquals("ad_not_found", call(state, "id" to id).errorCode)
    }

    @Test
    fun interstitialLoadsShowsOnceAndIsDisposed() {
        fullScreenAdJob("InterstitialAd", "loadInterstitialAd", "showInterstitialAd", "getInterstitialAdState", "disposeInterstitialAd", 11, emptyList())
    }

    @Test
    fun interstitialIsLoadedFollowsItsStatus() {
        // isInterstitialAdLoaded has its own error code, no_ad_for_id, for an id that was never
        // loaded.
        assertEquals("no_ad_for_id", call("isInterstitialAdLoaded", "id" to 12).errorCode)
        call("loadInterstitialAd", "id" to 12, "adUnitId" to "unit")
        assertEquals(true, call("isInterstitialAdLoaded", "id" to 12).value)
        call("showInterstitialAd", "id" to 12)
        // Answers false after show, because the shown ad is used up.
        assertEquals(false, call("isInterstitialAdLoaded", "id" to 12).value)
    }

    @Test
    fun rewardedVideoLoadsShowsRewardsOnceAndIsDisposed() {
        fullScreenAdJob("RewardedVideoAd", "loadRewardedVideoAd", "showRewardedVideoAd", "getRewardedAdState", "disposeRewardedAd", 13, listOf("onRewardedVideoAdRewarded"))
        val reward = events().single { it.method == "onRewardedVideoAdRewarded" }
        assertEquals(13, reward.argument<Int>("id"))
        assertEquals(0, reward.argument<Int>("reward_amount"))
    }

    @Test
    fun withoutNetworkLoadsFail() {
        offline()

        call("loadInterstitialAd", "id" to 21, "adUnitId" to "unit", "adAmazonSlotId" to "slot")
        call("loadRewardedVideoAd", "id" to 22, "adUnitId" to "unit", "adAmazonSlotId" to "slot")

        assertEquals(listOf("onInterstitialAdLoadFailed", "onRewardedVideoAdLoadFailed"), events().map { it.method })
        assertEquals(AdServer.NO_NETWORK, events()[0].argument<Int>("errorCode"))
        // Each failed load leaves its ad registered with FAILED status, so state queries by id
        // still answer.
        assertEquals(AdStatus.FAILED, call("getInterstitialAdState", "id" to 21).value)
        assertEquals(AdStatus.FAILED, call("getRewardedAdState", "id" to 22).value)
    }

    /** Hides the shown [kind] ad [id], shows it again, lays it out again for a new orientation and disposes it. */
    private fun hideShowRelayoutDispose(kind: String, id: Int) {
        val container = container(id)
        // The container's view id is the ad id, and the ad view is its first child.
        val view = container.getChildAt(0)
        call("hide${kind}Ad", "id" to id)
        assertEquals(View.GONE, view.visibility)
        call("show${kind}Ad", "id" to id)
        assertEquals(View.VISIBLE, view.visibility)
        // A new orientation rebuilds the container, so the old one is no longer the same object,
        // but the same ad view moves into the new one.
        call("updateOrientation", "orientation" to 1)
        assertNotSame(container, container(id))
        assertEquals(view, container(id).getChildAt(0))
        assertEquals(true, call("dispose${kind}Ad", "id" to id).value)
        // Dispose removes the container, so no view with the ad id is left.
        assertNull(activity.findViewById<View>(id))
    }

    @Test
    fun bannerIsPlacedHiddenShownAgainRelaidAndDisposed() {
        assertEquals(true, call("loadBannerAd", "id" to 1, "adUnitId" to "banner").value)
        assertEquals("onBannerAdLoaded", events().single().method)
        // TOP centres the banner horizontally, and the offset is applied as translationX in
        // pixels; 8 dp becomes 8 * density.
        assertEquals(true, call("showBannerAd", "id" to 1, "position" to BannerPosition.TOP, "offset" to 8.0).value)

        val view = container(1).getChildAt(0) as MaxAdView
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(px(8), view.translationX)
        hideShowRelayoutDispose("Banner", 1)
    }

    @Test
    fun mrecIsPlacedAtOffsetsHiddenShownAgainRelaidAndDisposed() {
        assertEquals(true, call("loadMrecAd", "id" to 2, "adUnitId" to "mrec").value)
        assertEquals("onMrecAdLoaded", events().single().method)
        call("showMrecAd", "id" to 2, "horizontalOffset" to 10.0, "verticalOffset" to 20.0)

        val params = container(2).getChildAt(0).layoutParams as FrameLayout.LayoutParams
        // MREC offsets become left and top margins in pixels, so 10 and 20 dp become px(10) and
        // px(20).
        assertEquals(px(10) to px(20), params.leftMargin.toFloat() to params.topMargin.toFloat())
        hideShowRelayoutDispose("Mrec", 2)
    }

    @Test
    fun detachingTheActivityDisposesEveryBannerAndMrecAndCallsThenNeedAnActivity() {
        for (id in listOf(3, 5)) call("loadBannerAd", "id" to id, "adUnitId" to "banner")
        for (id in listOf(4, 6)) call("loadMrecAd", "id" to id, "adUnitId" to "mrec")
        // Destroying the activity disposes all four ads, banners 3 and 5 and MRECs 4 and 6, though
        // none was shown, and leaves the plugin with no activity.
        controller.pause().stop().destroy()

        for (id in listOf(3, 5)) assertNull(BannerAd.getAdForId(id))
        for (id in listOf(4, 6)) assertNull(MrecAd.getAdForId(id))
        assertEquals("no_activity", call("isTablet").errorCode)
    }

    @Test
    fun aRecreatedActivityDisposesTheAdsAndNewOnesGoToTheNewActivity() {
        call("loadBannerAd", "id" to 7, "adUnitId" to "banner")
        call("showBannerAd", "id" to 7)
        // Recreation disposes banner 7; banner 8, loaded afterwards, is placed in the new
        // activity's container.
        controller.recreate()

        assertNull(BannerAd.getAdForId(7))
        call("loadBannerAd", "id" to 8, "adUnitId" to "banner")
        assertEquals(true, call("showBannerAd", "id" to 8).value)
        assertTrue(container(8).getChildAt(0) is MaxAdView)
        call("disposeBannerAd", "id" to 8)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun phoneBannerIs50dp() {
        assertEquals(false, call("isTablet").value)
        // At xxhdpi the 50 dp phone banner is 50 * 3 = 150 pixels high.
        assertEquals(mapOf("width" to -1.0, "height" to 150.0), call("getBannerAdSize").value)
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    fun tabletBannerIs90dp() {
        assertEquals(true, call("isTablet").value)
        // sw600dp makes the device a tablet, and at xhdpi the 90 dp banner is 90 * 2 = 180 pixels
        // high.
        assertEquals(mapOf("width" to -1.0, "height" to 180.0), call("getBannerAdSize").value)
    }

    @Test
    fun debugModeDebuggerAndPrivacyConsent() {
        assertEquals(true, call("setDebugMode", "debug_mode" to true).value)
        assertTrue(AppLovinSdk.getInstance(activity).settings.isVerboseLoggingEnabled)
        assertEquals(true, call("openDebugger").value)
        // Consent reads false until afterAcceptPrivacy, which makes later hasUserConsent calls
        // answer true.
        assertEquals(false, call("hasUserConsent").value)
        assertEquals(true, call("afterAcceptPrivacy").value)
        assertEquals(true, call("hasUserConsent").value)
    }

    @Test
    fun guruApplovinPublicCalls() {
        GuruApplovin.showMediationDebugger(activity)
        assertFalse(GuruApplovin.isTablet(activity))
        // The public object's afterAcceptPrivacy has the same effect as the channel method, as
        // hasUserConsent shows.
        GuruApplovin.afterAcceptPrivacy(activity)
        assertEquals(true, call("hasUserConsent").value)
    }

    @Test
    fun callsWithoutIdOrAdUnitAnswerOneErrorAndUnknownMethodsAreNotImplemented() {
        val adCalls = listOf(
            "loadInterstitialAd", "showInterstitialAd", "isInterstitialAdLoaded", "loadRewardedVideoAd", "showRewardedVideoAd",
            "loadBannerAd", "showBannerAd", "hideBannerAd", "loadMrecAd", "showMrecAd", "hideMrecAd",
        )
        // Each of the eleven ad calls checks the id first, so even with an ad unit given each one
        // answers no_hash_id.
        for (method in adCalls) assertEquals(method, "no_hash_id", call(method, "adUnitId" to "unit").errorCode)
        for (method in listOf("loadInterstitialAd", "loadRewardedVideoAd", "loadBannerAd", "loadMrecAd")) {
            // Loads check the ad unit next: with an id but no adUnitId each one answers
            // no_adunit_id.
            assertEquals(method, "no_adunit_id", call(method, "id" to 61).errorCode)
        }
        // None of these failed calls sent an event to Dart.
        assertTrue(events().isEmpty())
        assertTrue(call("getAdsLimitTracking").notImplemented)
    }
}
