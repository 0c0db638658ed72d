/*
 * Wraps one AppLovin MAX interstitial per integer id and forwards its load, display, click, hide
 * and revenue events to Flutter over a MethodChannel. Each instance registers itself in a static
 * SparseArray when constructed, so createInterstitial reuses an existing wrapper and dispose
 * removes it. load replaces any previous MaxInterstitialAd and attaches this object as its
 * listeners. On the first load with a non-blank slot UUID, it runs an Amazon bid request first and
 * loads the MAX ad once that request completes. Callbacks update status, which getState checks
 * against the ad's isReady flag, and show calls showAd only when the ad reports ready.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.util.SparseArray
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import flutter.guru.guru_applovin_flutter.log.Logger
import io.flutter.plugin.common.MethodChannel

class InterstitialAd(val id: Int,private val channel: MethodChannel) : MaxAdListener, MaxAdRevenueListener {

    companion object {
        /**
         * Registry keyed by id: the init block fills it and dispose empties it, so it holds at
         * most one wrapper per id.
         */
        private val allAds = SparseArray<InterstitialAd>()

        fun createInterstitial(id: Int, channel: MethodChannel) : InterstitialAd {
            // An existing wrapper is returned as is, and the channel passed here is then ignored;
            // a new instance adds itself to allAds through init.
            return getAdForId(id) ?: InterstitialAd(id,channel)
        }

        fun getAdForId(id: Int): InterstitialAd? {
            return allAds[id]
        }
    }
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Set to LOADING by load, LOADED or FAILED by the load callbacks, FAILED on display failure
     * and back to CREATED once the ad is hidden.
     */
    var status: Int = AdStatus.CREATED
    /**
     * The Amazon bid runs at most once per instance; later loads go straight to MAX.
     */
    private var isFirstLoad = true

    private fun logDebug(msg: String) {
        Logger.d("InterstitialAd","[${interstitialAd?.adUnitId}] $msg")
    }

    private fun logError(msg: String) {
        Logger.e("InterstitialAd","[${interstitialAd?.adUnitId}] $msg")
    }

    private fun logWarn(msg: String) {
        Logger.w("InterstitialAd","[${interstitialAd?.adUnitId}] $msg")
    }

    internal fun dispose() {
        // After this, getAdForId returns null for this id, and createInterstitial builds a fresh
        // wrapper.
        interstitialAd?.destroy()
        logDebug("dispose")
        allAds.remove(id)
    }

    fun getAdUnitId(): String? {
        return interstitialAd?.adUnitId
    }

    /**
     * Checks stored status against the native ad's readiness: stored LOADED with isReady false
     * reports FAILED, stored LOADING with isReady already true reports LOADED, and any other
     * status is returned unchanged.
     */
    internal fun getState(): Int {
        return if(status == AdStatus.LOADED) {
            if(interstitialAd?.isReady == true) AdStatus.LOADED else AdStatus.FAILED
        } else if(status == AdStatus.LOADING) {
            if(interstitialAd?.isReady == true) AdStatus.LOADED else AdStatus.LOADING
        } else {
            status
        }
    }

    init {
        allAds.put(id, this)
    }

    internal fun load(activity: Activity, adUnitId: String, slotUUID: String?) {
        status = AdStatus.LOADING

        // Listeners are cleared before destroy so the old ad can no longer change status or send
        // events to Flutter once it has been replaced.
        interstitialAd?.apply {
            setListener(null)
            setRevenueListener(null)
            destroy()
        }
        interstitialAd = MaxInterstitialAd(adUnitId, activity)
        interstitialAd!!.setListener(this)
        interstitialAd!!.setRevenueListener(this)

        // Uid2 advertising identity
        AdHelp.uid2Token?.let {
            // The token is attached only when AdHelp.uid2Token is non-null.
            interstitialAd!!.setExtraParameter("uid2_token", it)
        }

        // A null, empty or whitespace-only slotUUID, or any load after the first bid, takes the
        // else branch and loads MAX directly.
        if (slotUUID != null && !slotUUID.isBlank() && isFirstLoad) {
            isFirstLoad = false
            // Amazon bid request; the MAX ad is loaded once it completes
            val dtbAdRequest = DTBAdRequest()
            val dtbAdSize = DTBAdSize(320, 480, slotUUID)
            dtbAdRequest.setSizes(dtbAdSize)
            dtbAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    logDebug("Amazon:Oops interstitial ad load has failed: " + adError.message)
                    // The MAX load proceeds whether the bid fails or succeeds. The callback reads
                    // the field at the time it runs, so if load was called again meanwhile, the
                    // extra and loadAd go to the newer ad.
                    interstitialAd?.setLocalExtraParameter("amazon_ad_error", adError)
                    interstitialAd?.loadAd()
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logWarn("Amazon InterstitialAd load success")
                    interstitialAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    interstitialAd?.loadAd()
                }
            })
        } else {
            Logger.d("InterstitialAd", "load interstitial ad $adUnitId")
            interstitialAd?.loadAd()
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        val adInfo = AdHelp.toAdInfo(ad)
        channel.invokeMethod("onInterstitialAdClicked", AdHelp.argumentsMapEx(id, adInfo))
        logDebug("onAdClicked")
    }

    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        status = AdStatus.FAILED
        // Null ad fields are sent as empty strings, so Flutter gets no null values.
        channel.invokeMethod("onInterstitialAdDisplayFailed", AdHelp.argumentsMapEx(id, mapOf(
            "ad_error_code" to err.code,
            "ad_format" to (ad.format?.label ?: ""),
            "ad_source" to (ad.networkName ?: ""),
            "ad_unit_name" to (ad.adUnitId ?: ""),
            "ad_creative_id" to (ad.creativeId ?: ""),
            "ad_network_name" to (ad.networkName ?: ""),
        )))
        logDebug("onAdDisplayFailed")
    }

    override fun onAdDisplayed(ad: MaxAd) {
        val adInfo = AdHelp.toAdInfo(ad)
        channel.invokeMethod("onInterstitialAdDisplayed", AdHelp.argumentsMapEx(id, adInfo))
        logDebug("onAdDisplayed $adInfo")
    }

    override fun onAdHidden(ad: MaxAd) {
        // Returning to CREATED means getState no longer reports a loaded ad, so another load is
        // needed before the next show.
        status = AdStatus.CREATED
        channel.invokeMethod("onInterstitialAdHidden", AdHelp.argumentsMap(id))
        logDebug("onAdHidden")
    }

    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        var waterfallName = "unknown"
        // Reading the waterfall is guarded so an exception there cannot block the failure event.
        // waterfallName stays "unknown" if the waterfall is null or an exception occurs.
        try {
            val waterfall = err.waterfall
            waterfallName = waterfall?.run {
                logWarn("Waterfall Name: $name and Test Name: $testName")
                logWarn("Waterfall latency was: $latencyMillis milliseconds")
                networkResponses.forEach { networkResponseInfo ->
                    val network = networkResponseInfo.mediatedNetwork
                    val latency = networkResponseInfo.latencyMillis
                    val error = networkResponseInfo.error
                    logWarn("Network -> $network...latency: $latency milliseconds...error: $error")
                }
                name
            } ?: "unknown"
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }
        status = AdStatus.FAILED
        logWarn("onAdLoadFailed[$adUnitId] ${err.message}")
        channel.invokeMethod("onInterstitialAdLoadFailed", AdHelp.argumentsMapEx(id, mapOf(
            "errorCode" to err.code,
            "ad_unit_name" to adUnitId,
            "ad_waterfall_name" to waterfallName))
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        var waterfallName = "unknown"
        // Same guarded waterfall logging as the failure path, so onInterstitialAdLoaded is always
        // sent, with "unknown" as the fallback name.
        try {
            val waterfall = ad.waterfall
            waterfallName = waterfall?.run {
                logWarn("Waterfall Name: $name and Test Name: $testName")
                logWarn("Waterfall latency was: $latencyMillis milliseconds")
                networkResponses.forEach { networkResponseInfo ->
                    val network = networkResponseInfo.mediatedNetwork
                    val latency = networkResponseInfo.latencyMillis
                    val error = networkResponseInfo.error
                    logWarn("Network -> $network...latency: $latency milliseconds...error: $error")
                }
                name
            } ?: "unknown"
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }
        val extraParams = mapOf(
            "ad_waterfall_name" to waterfallName,
        )
        status = AdStatus.LOADED
        channel.invokeMethod("onInterstitialAdLoaded", AdHelp.argumentsMapEx(id, extraParams))
        logDebug("onAdLoaded")
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        logDebug("INTERSTITIAL onAdRevenuePaid")
        val payload = AdHelp.toAdPayload(ad)
        // Unlike the other events, the impression map holds only the payload and no id.
        channel.invokeMethod("onAdImpression", mapOf("payload" to payload))
    }

    internal fun show(placementTag: String? = null): Boolean {
        var result = false
        // Returns true only if the ad was ready when called; a null placementTag is passed to
        // showAd unchanged.
        if (interstitialAd?.isReady == true) {
            result = true
            logWarn("show true!")
            interstitialAd?.showAd(placementTag)
        }
        logWarn("show2 $result")
        return result
    }
}
