package flutter.guru.guru_applovin_flutter

/**
 * Marks a screen orientation value as Dart sends it with updateOrientation (0 until it first
 * does); the ad views only compare it with the one they were laid out for.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class ScreenOrientation
