/*
 * Places AppLovin MAX banner ads into an Android activity for a Flutter plugin and reports their
 * lifecycle to Dart over a MethodChannel. Each BannerAd registers itself under its integer id in a
 * shared SparseArray, which the companion uses to look banners up, re-lay them all on rotation and
 * dispose them all. load() builds the MaxAdView with auto refresh stopped and optionally asks
 * Amazon for a bid first; the listener callbacks then set status and forward events. show() wraps
 * the view in a full-screen FrameLayout that reuses the banner id, so hide(), updateOrientation()
 * and dispose() find it with findViewById. show(), hide() and updateOrientation() assert that
 * bannerAd is set, so load() has to run first.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.valueIterator
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import flutter.guru.guru_applovin_flutter.log.Logger
import io.flutter.plugin.common.MethodChannel
import kotlin.math.min

class BannerAd(id: Int, channel: MethodChannel) : MaxAdViewAdListener, MaxAdRevenueListener {
    private val channel: MethodChannel
    private val id: Int
    private var bannerAd: MaxAdView? = null
    /**
     * Last orientation passed to updateOrientation; it starts at 0, so the first call with any
     * other value and an attached container re-lays the banner.
     */
    @ScreenOrientation
    private var orientation = 0
    /**
     * Horizontal shift in pixels applied in show(); its direction depends on the position, see the
     * alignment switch.
     */
    private var bannerOffset = 0f
    private var bannerPosition = BannerPosition.BOTTOM // 默认广告位置
    /**
     * One of the AdStatus codes; onAdLoadFailed reads it to ignore failures after a successful
     * load.
     */
    var status: Int
    var anchorOffset = 0.0
    var horizontalCenterOffset = 0.0

    var anchorType = 0


    init {
        status = AdStatus.CREATED
        anchorType = Gravity.BOTTOM
        this.id = id
        this.channel = channel
        // Registration happens in the constructor, so a later BannerAd built directly with the
        // same id replaces the earlier one in the registry.
        allAds.put(id, this)
    }

    private fun logDebug(message:String){
        Logger.d("BannerAd",message)
    }

    private fun logWarn(message:String){
        Logger.w("BannerAd",message)
    }

    private fun logError(message:String){
        Logger.e("BannerAd",message)
    }

    companion object {
        private val allAds = SparseArray<BannerAd>()
        /**
         * A known id returns the existing instance unchanged, keeping its original channel.
         */
        fun createBanner(id: Int, channel: MethodChannel): BannerAd {
            return getAdForId(id) ?: BannerAd(id, channel)
        }

        fun disposeAll(activity: Activity?) {
            activity ?: return
            // A copy is walked, since dispose() removes each banner from allAds.
            val iterator = allAds.clone().valueIterator()
            while (iterator.hasNext()) {
                iterator.next().dispose(activity)
            }
        }

        fun getAdForId(id: Int): BannerAd? {
            return allAds[id]
        }

        /**
         * The live registry is walked here, since updateOrientation does not remove entries.
         */
        fun orientationChanged(activity: Activity, @ScreenOrientation orientation: Int) {
            val iterator = allAds.valueIterator()
            while (iterator.hasNext()) {
                iterator.next().updateOrientation(activity, orientation)
            }
        }
    }

    internal fun dispose(activity: Activity) {
        allAds.remove(id)
        // bannerAd is still null before load(), and then there is nothing to destroy.
        bannerAd?.destroy()
        // The container from show() carries the same id as the banner, so this lookup finds it;
        // null means the banner was never shown.
        val container = activity.findViewById<ViewGroup>(id)
        if (container != null && container.parent is ViewGroup) {
            // remove hosted container from activity
            val viewGroup = container.parent as ViewGroup
            viewGroup.removeView(container)
        }
    }

    internal fun hide(activity: Activity) {
        // No view with this id means show() never attached the banner, so there is nothing to
        // hide.
        activity.findViewById<View>(id) ?: return
        if (bannerAd!!.visibility != View.GONE) {
            // The GONE check above keeps a second hide() from repeating the pause.
            bannerAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            bannerAd!!.stopAutoRefresh()
            bannerAd!!.visibility = View.GONE
        }
    }

    internal fun load(
        activity: Activity, adUnitId: String,
        slotUuid: String?,
        placement: String? = null
    ) {
        status = AdStatus.LOADING
        val adView = MaxAdView(adUnitId, activity)
        adView.placement = placement ?: "Unknown"
        adView.setListener(this)
        adView.setRevenueListener(this)
        // Let auto refresh pause immediately when stopAutoRefresh is called
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")

        // uid2
        AdHelp.getUid2Token()?.let {
            adView.setExtraParameter("uid2_token", it)
        }
        // Keep automatic refresh off until the banner is shown
        adView.stopAutoRefresh()
        // Store the ad view in property so we can destroy it later
        bannerAd = adView
        // A non-blank Amazon slot first requests a 320x50 bid; either outcome then starts the MAX
        // load, handing over the response or the error as a local extra parameter.
        if (slotUuid.isNullOrBlank().not()) {
            val requester = DTBAdRequest()
            requester.setSizes(DTBAdSize(320, 50, slotUuid))
            requester.loadAd(object : DTBAdCallback {
                override fun onFailure(error: AdError) {
                    logDebug("Amazon:Oops banner ad load has failed: " + error.message)
                    // The property is read when the callback fires, so the view loaded is
                    // whichever one load() stored last.
                    bannerAd?.let { bannerAd ->
                        bannerAd.setLocalExtraParameter("amazon_ad_error", error)
                        bannerAd.loadAd()
                    }
                }

                override fun onSuccess(adResponse: DTBAdResponse) {
                    logDebug("Amazon BannerAd load success")
                    bannerAd?.let { bannerAd ->
                        bannerAd.setLocalExtraParameter("amazon_ad_response", adResponse)
                        bannerAd.loadAd()
                    }
                }
            })
        } else {
            // Without an Amazon slot the MAX load starts at once.
            bannerAd?.loadAd()
        }
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
        channel.invokeMethod(
            "onBannerAdClicked", AdHelp.argumentsMap(id)
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        status = AdStatus.FAILED
        channel.invokeMethod(
            "onBannerAdDisplayFailed", AdHelp.argumentsMap(
                id,
                "ad_error_code", err.code
            )
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Null format, network or unit id values are sent as empty strings.
        channel.invokeMethod(
            "onBannerAdDisplayed",
            AdHelp.argumentsMapEx(
                id,
                mapOf(
                    "ad_revenue" to ad.revenue,
                    "ad_format" to ad.format?.label.orEmpty(),
                    "ad_source" to ad.networkName.orEmpty(),
                    "ad_unit_name" to ad.adUnitId.orEmpty()
                )
            )
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        status = AdStatus.HIDDEN
        channel.invokeMethod(
            "onBannerAdHidden", AdHelp.argumentsMap(id)
        )
        Logger.w("Ads", "onBannerAdHidden")
    }

    override fun onAdLoaded(ad: MaxAd) {
        var waterfallName = "unknown"
        // Waterfall details are only logged; the try keeps a failure there from blocking the
        // loaded event, and waterfallName stays "unknown" if no name is found.
        try {
            ad.waterfall?.let { waterfall ->
                logWarn("Waterfall Name: ${waterfall.name} and Test Name: ${waterfall.testName}")
                logWarn("Waterfall latency was: ${waterfall.latencyMillis} milliseconds")
                waterfall.networkResponses.forEach { networkResponse ->
                    // Record network response info
                    val mediatedNetwork = networkResponse.mediatedNetwork
                    val networkLatencyMillis = networkResponse.latencyMillis
                    val credentials = networkResponse.credentials
                    val error = networkResponse.error
                    logWarn("Network -> $mediatedNetwork...latency: $networkLatencyMillis...credentials: $credentials milliseconds...error: $error")
                }
                waterfall.name?.let { waterfallName = it }
            }
        } catch (e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }
        val revenueData = mapOf(
            "ad_revenue" to ad.revenue,
            "ad_format" to ad.format?.label.orEmpty(),
            "ad_source" to ad.networkName.orEmpty(),
            "ad_unit_name" to ad.adUnitId.orEmpty(),
            "ad_waterfall_name" to waterfallName
        )
        status = AdStatus.LOADED
        channel.invokeMethod(
            "onBannerAdLoaded",
            AdHelp.argumentsMapEx(id, revenueData)
        )
    }

    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        var waterfallName = "unknown"
        try {
            // Check if ad is already loaded, ignore load error
            if (status == AdStatus.LOADED) return
            err.waterfall?.let { waterfall ->
                logWarn("Waterfall Name: ${waterfall.name} and Test Name: ${waterfall.testName}")
                logWarn("Waterfall latency was: ${waterfall.latencyMillis} milliseconds")
                waterfall.networkResponses.forEach { networkResponse ->
                    // Record network response info
                    val mediatedNetwork = networkResponse.mediatedNetwork
                    val networkLatencyMillis = networkResponse.latencyMillis
                    val credentials = networkResponse.credentials
                    val error = networkResponse.error
                    logWarn("Network -> $mediatedNetwork...latency: $networkLatencyMillis...credentials: $credentials milliseconds...error: $error")
                }
                waterfall.name?.let { waterfallName = it }
            }

        } catch (e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }
        status = AdStatus.FAILED
        channel.invokeMethod(
            "onBannerAdLoadFailed",
            AdHelp.argumentsMapEx(
                id, mapOf(
                    "ad_error_code" to err.code,
                    "ad_waterfall_name" to waterfallName
                )
            )
        )
    }

    // AppLovin AdRevenue Listener

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Unlike the other events, this payload carries no banner id, only what AdHelp.toAdPayload
        // builds from the ad.
        channel.invokeMethod(
            "onAdImpression",
            mapOf("payload" to AdHelp.toAdPayload(ad))
        )
    }

    /**
     * A null position or offset keeps the stored value; changing either while the container is
     * attached tears the container down and rebuilds it.
     */
    internal fun show(activity: Activity, position: Int? = null, offset: Float? = null) {
        var didChangeParams = false
        var attachedContainer = activity.findViewById<ViewGroup>(id)
        if (offset != null && offset != bannerOffset) {
            bannerOffset = offset
            didChangeParams = true
        }
        position?.let { position ->
            if (position != bannerPosition) {
                bannerPosition = position
                didChangeParams = true
            }
        }

        // Changed params only matter when a container exists; otherwise the block below builds one
        // with the new values anyway.
        if (attachedContainer != null && didChangeParams) {
            logError("params changed! re-attach view!!")
            // only remove views is ok
            attachedContainer.removeAllViews()
            // remove container from activity
            val viewGroup = attachedContainer.parent as ViewGroup
            viewGroup.removeView(attachedContainer)
            attachedContainer = null
        }

        if (attachedContainer == null) {
            val isTablet = AppLovinSdkUtils.isTablet(activity)
            // Banner height is 90dp on tablets and 50dp otherwise.
            val heightDp = if (isTablet) 90 else 50
            val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
            val metrics = activity.resources.displayMetrics
            // The shorter screen side is used as the width, so the banner keeps its portrait width
            // in landscape and, once rotated, fits along a side edge.
            val widthPx = min(metrics.widthPixels, metrics.heightPixels)

            // Container
            val container = FrameLayout(activity)
            container.id = id
            // The container fills the content area so that gravity alone can place the banner at
            // any edge.
            activity.addContentView(
                container, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            logError("BannerAd show!!! bannerSize:${widthPx}x${heightPx}")

            bannerAd?.let { bannerAd ->
                // Banner
                val alignment = when (bannerPosition) {
                    // Use normal layout behavior when possible (no need to rotate)
                    BannerPosition.TOP -> {
                        bannerAd.also {
                            it.translationX = bannerOffset
                            it.rotation = 0f
                        }
                        Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    }

                    BannerPosition.BOTTOM -> {
                        bannerAd.also {
                            it.translationX = -bannerOffset
                            it.rotation = 0f
                        }
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }

                    BannerPosition.START -> {
                        // Use child to rotate cw 90 degrees
                        bannerAd.also {
                            // Rotation turns the view about its centre, so it is shifted to bring
                            // the upright strip to the left edge. Example: widthPx 1080 and
                            // heightPx 150 give 75 - 540 = -465, moving the centre from x 540 to x
                            // 75, half the strip's thickness.
                            it.translationX = (heightPx * 0.5f) - (widthPx * 0.5f) + bannerOffset
                            it.rotation = 90f
                        }
                        Gravity.START or Gravity.CENTER_VERTICAL
                    }

                    BannerPosition.END -> {
                        // Use child to rotate ccw 90 degrees
                        bannerAd.also {
                            // Mirror of START: with END gravity and widthPx 1080, the centre sits
                            // 540 px from the right edge, and 540 - 75 = 465 moves it to 75 px
                            // from that edge. A positive offset moves the strip inward, as it does
                            // for START.
                            it.translationX = (widthPx * 0.5f) - (heightPx * 0.5f) - bannerOffset
                            it.rotation = 270f
                        }
                        Gravity.END or Gravity.CENTER_VERTICAL
                    }

                    else -> {
                        bannerAd.also {
                            it.translationX = -bannerOffset
                            it.rotation = 0f
                        }
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                }


                container.addView(bannerAd, FrameLayout.LayoutParams(widthPx, heightPx).also {
                    it.gravity = alignment
                })
            }
            // Refresh was stopped in load() or hide(), so it is restarted whenever the banner
            // becomes visible.
            bannerAd!!.visibility = View.VISIBLE
            bannerAd!!.startAutoRefresh()
        } else {
            // modify params
            bannerAd!!.startAutoRefresh()
            bannerAd!!.visibility = View.VISIBLE
        }
    }

    // re-layout view to adjust orientation
    internal fun updateOrientation(activity: Activity, @ScreenOrientation orientation: Int) {
        val container = activity.findViewById<ViewGroup>(id)
        if (this.orientation != orientation && container != null) {
            // Only a banner that was visible is shown again after the rebuild; a hidden one stays
            // detached until show() is called.
            val didShow = bannerAd!!.visibility != View.GONE
            bannerAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            bannerAd!!.stopAutoRefresh()
            bannerAd!!.visibility = View.GONE
            container.removeAllViews()
            // remove container from activity
            val viewGroup = container.parent as ViewGroup
            viewGroup.removeView(container)
            if (didShow) {
                // show() without arguments reuses the stored position and offset, and the current
                // display metrics give the new width.
                show(activity)
            }
        }
        // Recorded even when nothing was attached, so later calls compare against the latest
        // orientation.
        this.orientation = orientation
    }
}
