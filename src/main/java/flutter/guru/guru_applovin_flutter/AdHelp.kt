package flutter.guru.guru_applovin_flutter

import android.app.Activity
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

/**
 * What the ad classes share: the activity the ads run in, the uid2 token that goes with every ad
 * load, and the maps that carry ad events to Dart.
 */
object AdHelp {
    /**
     * Weak, so a destroyed activity is not kept alive by this object.
     */
    private var activity: WeakReference<Activity>? = null

    /** The uid2 token that every ad load passes to MAX as its "uid2_token" extra parameter. */
    var uid2Token: String? = null
        /**
         * Only setUid2Token writes it, so once set it is never blank.
         */
        private set

    fun attach(activity: Activity) {
        // Replaces any earlier activity; detach drops the reference.
        this.activity = WeakReference(activity)
    }

    fun detach() {
        activity = null
    }

    /** Keeps [token] unless it is blank; true when it was kept. */
    fun setUid2Token(token: String): Boolean {
        // A blank token leaves the previous one in place; it does not clear it.
        if (token.isBlank()) {
            return false
        }
        uid2Token = token
        return true
    }

    /** The same token as [uid2Token], for the callers that ask for it by function. */
    @JvmName("uid2TokenOrNull")
    fun getUid2Token(): String? = uid2Token

    /** An ad as the display and click events describe it. */
    fun toAdInfo(ad: MaxAd): Map<String, Any?> = mapOf(
        "ad_revenue" to ad.revenue,
        "ad_format" to (ad.format?.label ?: ""),
        "ad_source" to (ad.networkName ?: ""),
        "ad_unit_name" to (ad.adUnitId ?: ""),
        "ad_creative_id" to (ad.creativeId ?: ""),
        "ad_network_name" to (ad.networkName ?: ""),
    )

    /** An impression and its revenue (in US dollars), as onAdImpression carries it. */
    fun toAdPayload(ad: MaxAd): Map<String, Any?> =
        toAdInfo(ad) + mapOf("ad_placement" to (ad.placement ?: ""), "ad_currency" to "USD")

    /** The event arguments: the ad's [id], then [keyValues] as key, value pairs. */
    fun argumentsMap(id: Int, vararg keyValues: Any?): Map<String, Any?> =
        argumentsMapEx(id, keyValues.toList().chunked(2).associate { (key, value) -> key as String to value })

    /** The event arguments: the ad's [id] beside the entries of [extra]. */
    fun argumentsMapEx(id: Int, extra: Map<String, Any?>): Map<String, Any?> = mapOf("id" to id) + extra
}
