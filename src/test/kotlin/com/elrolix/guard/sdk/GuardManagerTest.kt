/*
 * Tests the ad guard with a MockWebServer as its backend. start() answers the config request,
 * after which the guard registers a TradPlus callback print listener; show() fires that listener
 * with an adapter and a format and reads back the POST /guard/source body, if there is one. The
 * small classes at the top shape the network ad objects that each handler walks, so the pushed
 * handler name and source show which path was taken. idle() keeps pushes in step with the test by
 * waiting for OkHttp calls in flight and for the guard's executor before a request is read.
 */
package com.elrolix.guard.sdk

import com.bytedance.sdk.openadsdk.core.model.a
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.foundation.entity.CampaignUnit
import com.tradplus.ads.base.adapter.TPBaseAdapter
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.common.TPCallbackManager
import com.tradplus.ads.base.network.response.ConfigResponse
import guard.sdk.internal.impl.common.ExecutorHolder
import guard.sdk.internal.impl.net.GuardServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

/** A TradPlus network adapter: its waterfall entry and what it loaded. */
private class Adapter(id: String, isAdx: Int = 0, val ad: Any? = null, val payload: String? = null, val banner: TPBannerAdImpl? = null) : TPBaseAdapter() {
    /**
     * The tests pair each adapter id with a rule of the same adsource_id; isAdx is what sends
     * network 45 down the exchange path.
     */
    private val waterfall = ConfigResponse.WaterfallBean(id, isAdx)
    override fun getWaterfallBean() = waterfall
    override fun getNetworkObjectAd() = ad
    override fun getPayLoadStr() = payload
}

// Network ad objects, built the way each handler walks them.
private class Campaign : CampaignEx() {
    val title = "Klondike"
    /**
     * Only title reaches the pushed source; jumpUrl is left out, as the Mintegral banner test
     * checks.
     */
    val jumpUrl = "https://market.example/klondike"
}
/**
 * Each field name matches a step one handler takes through an ad object, and the fields that are
 * set pick the path: for example controller then unit for the Mintegral banner, or a then m then
 * campaigns for its interstitial.
 */
private class Holder(val controller: Any? = null, val a: Any? = null, val m: Any? = null, val campaigns: List<Any>? = null, val unit: CampaignUnit? = null)
private open class Base(val zza: Any? = null, val j: Any? = null)
private class Sub(zza: Any? = null, j: Any? = null) : Base(zza, j)
private class AdmobInterstitial(val zzc: Any)
private class PangleReward(val model: a)
private class Material(val title: String = "Spider")

@RunWith(RobolectricTestRunner::class)
class GuardManagerTest {
    private val server = MockWebServer()
    private val guard = GuardManager.getInstance()

    @Before
    fun setUp() {
        (server.dispatcher as QueueDispatcher).setFailFast(MockResponse().setBody("{}"))
        GuardServer.baseUrl = server.url("/").toString()
        // Clears a listener left by an earlier test, since TPCallbackManager holds it statically;
        // tests that expect none registered then see null.
        TPCallbackManager.setOnCallbackPrintListener(null)
        guard.setTestMode(false)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * rules(40, 45) gives {"rules":[{"adsource_id":40}, {"adsource_id":45}]}, and rules() gives an
     * empty rules list.
     */
    private fun rules(vararg ids: Int) = MockResponse().setBody("""{"rules":[${ids.joinToString { """{"adsource_id":$it}""" }}]}""")

    /** Starts the guard (as the ads plugin does) with the backend answering [config]; returns the config request. */
    private fun start(config: MockResponse) = server.enqueue(config).let {
        guard.initGuard(RuntimeEnvironment.getApplication(), "creative-key")
        server.takeRequest(5, SECONDS)!!.also { idle() }
    }

    /** Waits until the guard's requests in flight and its ad checks are done. */
    private fun idle() {
        while (GuardServer.client.dispatcher.runningCallsCount() > 0) Thread.sleep(5)
        val done = CountDownLatch(1)
        // Posts a marker task to the guard's executor and waits up to five seconds for it to run;
        // with no executor the latch opens at once, so this step does not block.
        ExecutorHolder.instance?.executor?.execute { done.countDown() } ?: done.countDown()
        done.await(5, SECONDS)
    }

    /** TradPlus reports an ad of [adapter] in [format]; returns what the guard pushed for it, or null. */
    private fun show(adapter: TPBaseAdapter, format: String): JSONObject? {
        TPCallbackManager.getOnCallbackPrintListener()!!.onPrint(adapter, TPAdInfo().apply { this.format = format })
        idle()
        // If no request arrives within a hundred milliseconds, the guard pushed nothing for this
        // ad and show() returns null.
        return server.takeRequest(100, MILLISECONDS)?.let {
            assertEquals("POST /guard/source", "${it.method} ${it.path}")
            JSONObject(it.body.readUtf8())
        }
    }

    private fun JSONObject.found() = getString("handler") to getString("source")

    @Test
    fun initGuardFetchesTheConfigAndRegistersTheListener() {
        val request = start(rules(18)).requestUrl!!
        assertEquals("/guard/config", request.encodedPath)
        assertEquals("creative-key", request.queryParameter("app_key"))
        assertEquals(guard.userUUID, request.queryParameter("user_id"))
        assertNotNull(TPCallbackManager.getOnCallbackPrintListener())
    }

    @Test
    fun aConfigFailureOrNoRulesRegistersNothing() {
        start(MockResponse().setResponseCode(500))
        assertNull(TPCallbackManager.getOnCallbackPrintListener())
        start(rules())
        assertNull(TPCallbackManager.getOnCallbackPrintListener())
    }

    @Test
    fun mintegralBannerPushesItsCampaignWithoutJumpFields() {
        start(rules(18))
        val unit = CampaignUnit().apply { ads = listOf(Campaign()) }
        val banner = TPBannerAdImpl(Holder(controller = Holder(unit = unit)), null)
        val pushed = show(Adapter("18", banner = banner), "banner")!!
        assertEquals("Banner_MTG_MAL_16_5_41" to """{"title":"Klondike"}""", pushed.found())
        assertEquals("creative-key", pushed.getString("app_key"))
        assertEquals(guard.userUUID, pushed.getString("user_id"))
        assertEquals("banner", pushed.getString("format"))
        assertEquals("MAL_16.6.31", pushed.getString("sdk_version"))
        // The interstitial's handler name has no dots.
        val interstitial = Holder(a = Holder(m = Holder(campaigns = listOf(Campaign()))))
        assertEquals("Interstitial_MTG_MAL_16_6_31", show(Adapter("18", ad = interstitial), "interstitial")!!.getString("handler"))
    }

    @Test
    fun exchangeAdsPushTheAdaptersPayload() {
        start(rules(40, 45))
        assertEquals("Interstitial_Exchange_9_6_0" to "<vast/>", show(Adapter("40", payload = "<vast/>"), "interstitial")!!.found())
        // Another listed network goes to the exchange only when its waterfall entry says so.
        assertEquals("NativeAd_Exchange_9_6_0" to "{}", show(Adapter("45", isAdx = 1, payload = "{}"), "native")!!.found())
        assertNull(show(Adapter("45", payload = "{}"), "native"))
    }

    @Test
    fun admobAndPangleAdsReachTheHandlerOfTheirFormatAndSdkVersion() {
        start(rules(2, 19))
        // The AdMob source is reached through zzc, then zza, then a twice, then j on a Sub, and
        // the map there becomes the pushed JSON.
        val admob = AdmobInterstitial(Sub(zza = Holder(a = Holder(a = Sub(j = mapOf("creative" to "c1"))))))
        assertEquals("Interstitial_Admob_21_4_0" to """{"creative":"c1"}""", show(Adapter("2", ad = admob), "interstitial")!!.found())
        // The one Material in the model's f list is pushed with its title.
        val pangle = PangleReward(a(listOf(Material())))
        assertEquals("Reward_Pangle_5_5_0_3" to """{"title":"Spider"}""", show(Adapter("19", ad = pangle), "rewarded-video")!!.found())
    }

    @Test
    fun anUnlistedNetworkPushesNothingAndTestModeAppendsTheTestRules() {
        start(rules(18))
        val exchange = Adapter("40", payload = "<vast/>")
        // Only 18 is listed, so an ad from 40 pushes nothing until test mode adds its rules on the
        // next config fetch.
        assertNull(show(exchange, "banner"))
        guard.setTestMode(true)
        server.enqueue(rules(18))
        // checkConf fetches the config again; the queued response still lists only 18, so the
        // exchange push that follows comes from the rules test mode appends.
        guard.checkConf()
        server.takeRequest(5, SECONDS)
        idle()
        assertEquals("Banner_Exchange_9_6_0" to "<vast/>", show(exchange, "banner")!!.found())
    }
}
