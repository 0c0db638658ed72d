package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.util.SparseArray
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import flutter.guru.guru_applovin_flutter.log.Logger
import io.flutter.plugin.common.MethodChannel

/**
 * A rewarded video for one Dart id, on MAX's rewarded ad. It loads and shows as InterstitialAd
 * does, and its events, named onRewardedVideoAd<event>, carry the same maps; a shown ad also sends
 * onRewardedVideoAdRewarded with the reward's label and amount.
 */
class RewardedVideoAd(val id: Int, private val channel: MethodChannel) : MaxRewardedAdListener, MaxAdRevenueListener {

    companion object {
        /**
         * Keyed by Dart's id. An ad stays here until dispose, so a second create with the same id
         * returns the first ad.
         */
        private val allAds = SparseArray<RewardedVideoAd>()

        /** The ad registered for [id], or a new one registered under it. */
        fun createRewardedVideo(id: Int, channel: MethodChannel): RewardedVideoAd =
            getAdForId(id) ?: RewardedVideoAd(id, channel)

        fun getAdForId(id: Int): RewardedVideoAd? = allAds[id]
    }

    private var rewardedAd: MaxRewardedAd? = null
    var status: Int = AdStatus.CREATED
    private var isFirstLoad = true

    init {
        // Registers on construction and replaces any ad already under this id.
        allAds.put(id, this)
    }

    /** As InterstitialAd's state: a stored LOADED or LOADING is checked against isReady. */
    val state: Int
        get() {
            val ready = rewardedAd?.isReady == true
            return when (status) {
                // A stored LOADED that MAX no longer reports as ready reads as FAILED, which tells
                // Dart to load again.
                AdStatus.LOADED -> if (ready) AdStatus.LOADED else AdStatus.FAILED
                AdStatus.LOADING -> if (ready) AdStatus.LOADED else AdStatus.LOADING
                else -> status
            }
        }

    private fun log(msg: String) = Logger.d("RewardedVideoAd", "[${rewardedAd?.adUnitId}] $msg")

    private fun send(event: String, arguments: Map<String, Any?>) =
        channel.invokeMethod("onRewardedVideoAd$event", arguments)

    /**
     * Loads a new ad in place of the last one. On the first load with a slot, the Amazon bid goes
     * first and its answer rides along with the MAX load.
     */
    internal fun load(activity: Activity, adUnitId: String, amazonSlotId: String) {
        status = AdStatus.LOADING
        // The old ad is unhooked before destroy, so its callbacks no longer reach this object once
        // the new load starts.
        rewardedAd?.apply {
            setListener(null)
            setRevenueListener(null)
            destroy()
        }
        val ad = MaxRewardedAd.getInstance(adUnitId, activity)
        rewardedAd = ad
        ad.setListener(this)
        ad.setRevenueListener(this)
        // Set before every load, so a token set later takes effect from the next load on.
        AdHelp.uid2Token?.let { ad.setExtraParameter("uid2_token", it) }
        // Only the first load with a slot waits for an Amazon bid; every later load goes straight
        // to MAX.
        if (amazonSlotId.isBlank() || !isFirstLoad) {
            ad.loadAd()
            return
        }
        isFirstLoad = false
        val request = DTBAdRequest()
        request.setSizes(DTBAdSize(320, 480, amazonSlotId))
        request.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) {
                log("Amazon bid failed: ${error.message}")
                // The load goes ahead without a bid; the error is handed to MAX as a local extra
                // parameter.
                rewardedAd?.setLocalExtraParameter("amazon_ad_error", error)
                rewardedAd?.loadAd()
            }

            override fun onSuccess(response: DTBAdResponse) {
                rewardedAd?.setLocalExtraParameter("amazon_ad_response", response)
                rewardedAd?.loadAd()
            }
        })
    }

    /** Shows the ad if it is ready; false when it is not. */
    internal fun show(placement: String? = null): Boolean {
        // Nothing is shown when no ad has loaded or one is still loading.
        val ad = rewardedAd?.takeIf { it.isReady } ?: return false
        ad.showAd(placement)
        return true
    }

    /** Destroys the MAX ad and takes this one out of the registry. */
    internal fun dispose() {
        // After this, getAdForId(id) is null and createRewardedVideo makes a fresh ad.
        rewardedAd?.destroy()
        allAds.remove(id)
    }

    private fun waterfallName(waterfall: MaxAdWaterfallInfo?): String {
        waterfall?.let { log("Waterfall ${it.name} (test ${it.testName}) took ${it.latencyMillis} ms") }
        // "unknown" is used when MAX gives no waterfall.
        return waterfall?.name ?: "unknown"
    }

    override fun onAdLoaded(ad: MaxAd) {
        status = AdStatus.LOADED
        send("Loaded", AdHelp.argumentsMapEx(id, mapOf("ad_waterfall_name" to waterfallName(ad.waterfall))))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // state passes FAILED through unchanged, so Dart can tell a failed load from one still in
        // flight.
        status = AdStatus.FAILED
        log("onAdLoadFailed ${error.message}")
        send("LoadFailed", AdHelp.argumentsMapEx(id, mapOf(
            "errorCode" to error.code,
            "ad_unit_name" to adUnitId,
            "ad_waterfall_name" to waterfallName(error.waterfall),
        )))
    }

    override fun onAdDisplayed(ad: MaxAd) = send("Displayed", AdHelp.argumentsMapEx(id, AdHelp.toAdInfo(ad)))

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        status = AdStatus.FAILED
        send("DisplayFailed", AdHelp.argumentsMapEx(id, AdHelp.toAdInfo(ad) + ("ad_error_code" to error.code)))
    }

    override fun onAdClicked(ad: MaxAd) = send("Clicked", AdHelp.argumentsMapEx(id, AdHelp.toAdInfo(ad)))

    /** A shown ad is used up: it needs a new load. */
    override fun onAdHidden(ad: MaxAd) {
        // Status goes back to CREATED, so state asks for a new load; HIDDEN is never set here.
        status = AdStatus.CREATED
        send("Hidden", AdHelp.argumentsMap(id))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) = send(
        "Rewarded",
        AdHelp.argumentsMapEx(id, AdHelp.toAdInfo(ad) + mapOf("reward_label" to reward.label, "reward_amount" to reward.amount)),
    )

    /**
     * Revenue goes to the shared onAdImpression method, not an onRewardedVideoAd one, and carries
     * no id.
     */
    override fun onAdRevenuePaid(ad: MaxAd) = channel.invokeMethod("onAdImpression", mapOf("payload" to AdHelp.toAdPayload(ad)))
}
