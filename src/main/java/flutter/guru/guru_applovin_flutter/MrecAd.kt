/*
 * Manages AppLovin MAX MREC (300x250) ad views, one per integer id, and reports their lifecycle to
 * Dart over a MethodChannel. load() builds the MaxAdView with auto-refresh stopped and, when an
 * Amazon unit id is given, runs an Amazon bid first and attaches its response or error before the
 * MAX load. show() wraps the view in a full-screen FrameLayout whose view id equals the ad id, and
 * hide, updateOrientation and dispose find that overlay again through findViewById. Listener
 * callbacks update status and forward each event with its payload. A companion SparseArray holds
 * the live instances by id, and dispose removes the instance from it.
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
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import flutter.guru.guru_applovin_flutter.log.Logger

import io.flutter.plugin.common.MethodChannel

/**
 * The init block registers each new instance in allAds under its id, and SparseArray.put replaces
 * any earlier entry with that id, so createMrec is the way to reuse an existing one.
 */
class MrecAd(private val id: Int, private val channel: MethodChannel) : MaxAdViewAdListener, MaxAdRevenueListener {
    private var mrecAd: MaxAdView? = null
    /**
     * Becomes LOADING in load(), then LOADED or FAILED from the load callbacks, FAILED on a
     * display failure and HIDDEN in onAdHidden.
     */
    var status = AdStatus.CREATED
    /**
     * The offsets are kept between show() calls and used as pixel margins, so a later call without
     * coordinates puts the ad at the last position.
     */
    private var verticalOffset: Float = 0.0f
    private var horizontalOffset: Float = 0.0f

    /**
     * Starts at 0 and is updated on every updateOrientation call, even when no overlay exists.
     */
    @ScreenOrientation
    private var orientation = 0
    private fun logInfo(msg: String) =  Logger.d(TAG, msg)
    private fun logDebug(msg: String) =  Logger.d(TAG, msg)
    private fun logWarn(msg: String) =  Logger.w(TAG, msg)
    private fun logError(msg: String) =  Logger.e(TAG, msg)

    init {
        allAds.put(id, this)
    }

    /**
     * Must run before show, hide or updateOrientation, because those calls dereference mrecAd with
     * !!.
     */
    internal fun load(
        activity: Activity, adUnitId: String,
        amazonAdUnitId: String?,
        placement: String? = null
    ) {
        status = AdStatus.LOADING
        mrecAd = MaxAdView(adUnitId, MaxAdFormat.MREC, activity)
        mrecAd!!.setPlacement(placement ?: "Unknown")
        mrecAd!!.setListener(this)
        mrecAd!!.setRevenueListener(this)
        // The same extra is set again before each stopAutoRefresh call in hide and
        // updateOrientation.
        mrecAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        AdHelp.getUid2Token()?.let {
            mrecAd!!.setExtraParameter("uid2_token", it)
        }
        // Refresh stays off until show() starts it.
        mrecAd!!.stopAutoRefresh()

        // A null or blank Amazon id skips the bid and loads from MAX directly.
        if (amazonAdUnitId.isNullOrBlank()) {
            mrecAd!!.loadAd()
        } else {
            val amazonAdRequest = DTBAdRequest()
            // The 300x250 Amazon size matches the MREC size that show() uses for the view.
            val amazonAdSize = DTBAdSize(300, 250,
                amazonAdUnitId)
            amazonAdRequest.setSizes(amazonAdSize)
            amazonAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    logDebug("Amazon:Oops mrec ad load has failed: " + adError.message)
                    // Whether the bid fails or succeeds, the MAX load still runs, with the error
                    // or the response passed as a local extra.
                    if (mrecAd != null) {
                        mrecAd!!.setLocalExtraParameter("amazon_ad_error", adError)
                        mrecAd!!.loadAd()
                    }
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logDebug("Amazon MrecAd load success")
                    if (mrecAd != null) {
                        mrecAd!!.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        mrecAd!!.loadAd()
                    }
                }
            })
        }
    }

    /**
     * Null coordinates keep the stored offsets. For example, show(a, 10f, 20f) followed by show(a)
     * reuses 10 and 20, while show(a, 10f, 40f) on an existing overlay rebuilds it.
     */
    internal fun show(activity: Activity, left: Float? = null, top: Float? = null) {
        // The overlay was created with the ad id as its view id.
        var container = activity.findViewById<ViewGroup?>(id)
        var changed = false
        if (top != null && top != verticalOffset) {
            verticalOffset = top
            changed = true
        }
        if (left != null && left != horizontalOffset) {
            horizontalOffset = left
            changed = true
        }
        // Offsets changed: drop the old container so it is rebuilt at the new position
        if (container != null && changed) {
            logInfo("params changed! re-attach view!!")
            // Detaching the ad from the old overlay is needed before it can be added to the new
            // one.
            container.removeAllViews()
            (container.parent as ViewGroup).removeView(container)
            // Clearing the reference sends control into the rebuild branch below.
            container = null
        }
        if (container == null) {
            // The overlay fills the content area and the ad is pinned top-start by margins. For
            // example, left=16f and top=100f give 16 px and 100 px margins, and 300x250 dp is
            // converted to pixels.
            val overlay = FrameLayout(activity)
            overlay.id = id
            val width = AppLovinSdkUtils.dpToPx(activity, 300)
            val height = AppLovinSdkUtils.dpToPx(activity, 250)
            val params = FrameLayout.LayoutParams(width, height)
            params.gravity = Gravity.TOP or Gravity.START
            params.setMargins(
                horizontalOffset.toInt(),
                verticalOffset.toInt(),
                0,
                0,
            )
            overlay.addView(mrecAd, params)
            activity.addContentView(
                overlay,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            mrecAd!!.visibility = View.VISIBLE
            mrecAd!!.startAutoRefresh()
        } else {
            mrecAd!!.startAutoRefresh()
            mrecAd!!.visibility = View.VISIBLE
        }
    }

    /**
     * Only the ad is set to GONE and the overlay stays attached, so the next show() takes the else
     * branch and just restarts refresh.
     */
    internal fun hide(activity: Activity) {
        activity.findViewById<View?>(id)?.also {
            mrecAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            mrecAd!!.stopAutoRefresh()
            mrecAd!!.visibility = View.GONE
        }
    }

    internal fun updateOrientation(activity: Activity, @ScreenOrientation newOrientation: Int) {
        val view = activity.findViewById<ViewGroup?>(id)
        // With the default orientation 0, a first call with 0 causes no rebuild.
        if (orientation != newOrientation && view != null) {
            val shown = mrecAd!!.visibility != View.GONE
            mrecAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            mrecAd!!.stopAutoRefresh()
            mrecAd!!.visibility = View.GONE
            view.removeAllViews()
            (view.parent as ViewGroup).removeView(view)
            if (shown) {
                // Calling show() without coordinates rebuilds the overlay at the stored offsets.
                show(activity)
            }
        }
        orientation = newOrientation
    }

    internal fun dispose(activity: Activity) {
        // The instance leaves the registry before the view is destroyed and the overlay is
        // detached.
        allAds.remove(id)
        mrecAd?.destroy()
        activity.findViewById<ViewGroup?>(id)?.also {
            if (it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeView(it)
            }
        }

    }

    // MaxAdViewAdListener

    override fun onAdLoaded(ad: MaxAd) {
        var waterfallName = "unknown"
        // The waterfall details are only logged, and the try block keeps any error there from
        // stopping the loaded event below.
        try {
            val waterfall = ad.waterfall
            if (waterfall != null) {
                logWarn("Waterfall Name: ${waterfall.name} and Test Name: ${waterfall.testName}")
                logWarn( "Waterfall latency was: ${waterfall.latencyMillis} milliseconds")
                for (networkResponse in waterfall.networkResponses) {
                    logWarn( "Network -> ${networkResponse.mediatedNetwork}...latency: ${networkResponse.latencyMillis}...credentials: ${networkResponse.credentials} milliseconds...error: ${networkResponse.error}")
                }
                waterfallName = waterfall.name ?: "unknown"
            }
        }catch(err: Throwable) {
            logError("onAdLoadFailed error: ${err.message}")
        }
        val payload = mapOf(
            "ad_revenue" to ad.revenue,
            "ad_format" to (ad.format?.label ?: ""),
            "ad_source" to (ad.networkName ?: ""),
            "ad_unit_name" to (ad.adUnitId ?: ""),
            "ad_waterfall_name" to waterfallName,
        )
        status = AdStatus.LOADED
        channel.invokeMethod("onMrecAdLoaded", AdHelp.argumentsMapEx(id, payload))
    }

    override fun onAdLoadFailed(adUnitId: String, err: MaxError) {
        // After a successful load, later load failures are not reported and status stays LOADED.
        if (status == AdStatus.LOADED) return
        var waterfallName = "unknown"
        try {
            val waterfall = err.waterfall
            if (waterfall != null) {
                logWarn("Waterfall Name: ${waterfall.name} and Test Name: ${waterfall.testName}")
                logWarn( "Waterfall latency was: ${waterfall.latencyMillis} milliseconds")
                for (networkResponse in waterfall.networkResponses) {
                    logWarn( "Network -> ${networkResponse.mediatedNetwork}...latency: ${networkResponse.latencyMillis}...credentials: ${networkResponse.credentials} milliseconds...error: ${networkResponse.error}")
                }
                waterfallName = waterfall.name ?: "unknown"
            }
        }catch(e: Throwable) {
            logError("onAdLoadFailed error: ${e.message}")
        }
        status = AdStatus.FAILED

        channel.invokeMethod("onMrecAdLoadFailed", AdHelp.argumentsMapEx(id, mapOf(
            "ad_error_code" to err.code,
            "ad_waterfall_name" to waterfallName,
        )))
    }

    override fun onAdDisplayFailed(ad: MaxAd, err: MaxError) {
        status = AdStatus.FAILED
        channel.invokeMethod("onMrecAdDisplayFailed", AdHelp.argumentsMap(id, "ad_error_code", err.code))
    }

    override fun onAdClicked(ad: MaxAd) {
        channel.invokeMethod("onMrecAdClicked", AdHelp.argumentsMap(id))
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdDisplayed(ad: MaxAd) {
        channel.invokeMethod("onMrecAdDisplayed", AdHelp.argumentsMapEx(id, mapOf(
            "ad_revenue" to ad.revenue,
            "ad_format" to (ad.format?.label ?: ""),
            "ad_source" to (ad.networkName ?: ""),
            "ad_unit_name" to (ad.adUnitId ?: ""),
        )))
    }

    override fun onAdHidden(ad: MaxAd) {
        status = AdStatus.HIDDEN
        channel.invokeMethod("onMrecAdHidden", AdHelp.argumentsMap(id))
        Logger.w("Ads", "onMrecAdHidden")
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // This event carries only the payload built by AdHelp.toAdPayload, without the ad id.
        channel.invokeMethod("onAdImpression", mapOf("payload" to AdHelp.toAdPayload(ad)))
    }

    companion object {
        private const val TAG = "MrecAd"
        private val allAds = SparseArray<MrecAd>()

        fun createMrec(id: Int, channel: MethodChannel): MrecAd {
            // An existing instance is returned as is, and the channel passed in is then ignored.
            return getAdForId(id) ?: MrecAd(id, channel)
        }

        fun getAdForId(id: Int): MrecAd? {
            return allAds.get(id)
        }

        fun orientationChanged(activity: Activity, @ScreenOrientation newOrientation: Int) {
            // The live registry is walked directly here, since updateOrientation does not change
            // allAds.
            val iterator = allAds.valueIterator()
            while (iterator.hasNext()) {
                iterator.next().updateOrientation(activity, newOrientation)
            }
        }

        fun disposeAll(activity: Activity?) {
            // A null activity makes this a no-op, and the registry is left untouched.
            if (activity != null) {
                // A copy is walked, since dispose() removes each MREC from allAds.
                val iterator = allAds.clone().valueIterator()
                while (iterator.hasNext()) {
                    iterator.next().dispose(activity)
                }
            }
        }
    }
}
