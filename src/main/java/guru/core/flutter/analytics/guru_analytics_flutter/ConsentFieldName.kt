/*
 * Argument keys the consent handler reads as booleans, one per Firebase consent type.
 */
package guru.core.flutter.analytics.guru_analytics_flutter

object ConsentFieldName {
    const val AD_STORAGE: String = "ad_storage"
    const val ANALYTICS_STORAGE: String = "analytics_storage"
    const val AD_PERSONALIZATION: String = "ad_personalization"
    const val AD_USER_DATA: String = "ad_user_data"
}
