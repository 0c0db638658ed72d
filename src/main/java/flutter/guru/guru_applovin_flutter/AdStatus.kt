package flutter.guru.guru_applovin_flutter

/**
 * Where an ad stands; getInterstitialAdState and getRewardedAdState hand these values to Dart.
 */
object AdStatus {
    /**
     * Dart reads these numbers, so each value must stay as it is.
     */
    const val CREATED = 0
    const val LOADING = 1
    const val LOADED = 2
    const val FAILED = 3
    const val HIDDEN = 4
}
