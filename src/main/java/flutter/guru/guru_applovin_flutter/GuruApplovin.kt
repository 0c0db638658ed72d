/*
 * Static helpers that pass Flutter-side requests to the AppLovin SDK: opening the mediation
 * debugger, checking whether the device is a tablet, and recording user consent once privacy terms
 * are accepted.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils

class GuruApplovin {
    companion object {
        fun showMediationDebugger(context: Context) {
            AppLovinSdk.getInstance(context).showMediationDebugger()
        }

        fun isTablet(activity: Activity): Boolean {
            return AppLovinSdkUtils.isTablet(activity)
        }

        fun afterAcceptPrivacy(activity: Activity) {
            AppLovinPrivacySettings.setHasUserConsent(true, activity)
        }
    }
}
