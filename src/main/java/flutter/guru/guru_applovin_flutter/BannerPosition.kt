/*
 * Integer codes for banner placement; BannerAd.show maps any other value to bottom.
 */
package flutter.guru.guru_applovin_flutter

object BannerPosition {
    const val TOP = 0
    const val BOTTOM = 1
    const val START = 2
    const val END = 3
}
