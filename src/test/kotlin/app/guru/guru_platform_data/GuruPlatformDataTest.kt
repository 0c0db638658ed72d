/*
 * Drives the platform-data plugin's channel as Dart would, through the Dart helper, against a
 * MainActivity started by Robolectric. It checks each answer together with the Android state the
 * call changes: window flags, system brightness, the consent log and the activity lifecycle. Each
 * test gets a fresh Dart and a fully set-up activity. value() serves calls that are expected to
 * succeed, and call() serves calls whose error code is checked.
 */
package app.guru.guru_platform_data

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import spider.solitaire.card.games.free.klondike.patience.Answer
import spider.solitaire.card.games.free.klondike.patience.Dart
import spider.solitaire.card.games.free.klondike.patience.MainActivity
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class GuruPlatformDataTest {
    private lateinit var dart: Dart
    /**
     * Lazy, so the activity is built at the bare `started` read in start(), after Dart has been
     * created; activity reads it on each use, so after recreate() it yields the new activity.
     */
    private val started by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity get() = started.get()

    @Before
    fun start() {
        dart = Dart()
        started
    }

    private fun call(method: String, arguments: Any? = null): Answer =
        dart.call("app.guru.guru_platform_data", method, arguments)

    /**
     * Fails the test and prints the whole answer unless a reply came back with no error code; only
     * then is the value returned.
     */
    private fun value(method: String, arguments: Any? = null): Any? =
        call(method, arguments).also { assertTrue(it.toString(), it.answered && it.errorCode == null) }.value

    /**
     * Counts the log entries tagged GuruPlatform whose message is onConsentImpression, one for
     * each consent form impression the plugin logs.
     */
    private fun impressions() = ShadowLog.getLogsForTag("GuruPlatform").count { it.msg == "onConsentImpression" }

    @Test
    fun cutoutOfAScreenWithoutOne() {
        val none = mapOf("top" to 0.0, "bottom" to 0.0, "left" to 0.0, "right" to 0.0)
        assertEquals(none, value("get_cutout_insets"))
        assertEquals(emptyList<Any>(), value("get_cutout_bounding_rects"))
        assertEquals(false, value("is_cutout_screen"))
    }

    @Test
    fun timezonesHoldTheLocalOne() {
        val local = value("getLocalTimezone")
        assertEquals(TimeZone.getDefault().id, local)
        assertTrue((value("getAvailableTimezones") as List<*>).contains(local))
    }

    @Test
    fun brightnessIsSetAndResetToTheSystemValue() {
        assertEquals(true, value("set_brightness", mapOf("brightness" to 0.25)))
        assertEquals(0.25, value("get_brightness") as Double, 1e-6)

        // With 51 written to the system setting, reset makes get_brightness report 51 / 255 = 0.2,
        // because that setting uses a 0 to 255 scale.
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 51)
        assertEquals(true, value("reset_brightness"))
        assertEquals(0.2, value("get_brightness") as Double, 1e-6)

        // A set_brightness call with no brightness argument leaves the window at full brightness,
        // 1.0.
        value("set_brightness")
        assertEquals(1.0, value("get_brightness") as Double, 1e-6)
    }

    @Test
    fun keepScreenOnSetsAndClearsTheWindowFlag() {
        assertEquals(true, value("keep_screen_on", mapOf("on" to true)))
        assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        // A call without the on key answers false and leaves the flag set, as is_kept_screen_on
        // shows next.
        assertEquals(false, value("keep_screen_on", emptyMap<String, Any>()))
        assertEquals(true, value("is_kept_screen_on"))

        assertEquals(true, value("keep_screen_on", mapOf("on" to false)))
        assertEquals(0, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
        assertEquals(false, value("is_kept_screen_on"))

        // After a configuration change the recreated activity's window is the one changed.
        started.recreate()
        assertEquals(true, value("keep_screen_on", mapOf("on" to true)))
        assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun requestGdprInTheEeaShowsTheFormUntilConsentIsObtained() {
        val eea = mapOf("debug_geography" to 1, "test_device_id" to "ABC")
        assertEquals(3, value("request_gdpr", eea))
        assertEquals(1, impressions())

        // A second request after consent answers the same value but shows no form, so the
        // impression count stays at one.
        assertEquals(3, value("request_gdpr", eea))
        assertEquals(1, impressions())
    }

    @Test
    fun requestGdprOutsideTheEeaNeedsNoForm() {
        assertEquals(1, value("request_gdpr", mapOf("debug_geography" to 2)))
        assertEquals(1, value("request_gdpr"))
        assertEquals(0, impressions())
        // No form was shown here, so the purpose string stays empty and the privacy options form
        // call answers 3.
        assertEquals("", value("get_purpose_consents"))
        assertEquals(3, value("show_privacy_options_form"))
    }

    @Test
    fun requestGdprWithNoNetworkAnswersLoadFailure() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removing the active network is the only change from the geography 1 case, and the answer
        // becomes -100.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(-100, value("request_gdpr", mapOf("debug_geography" to 1)))
    }

    @Test
    fun consentGivesPurposeConsentsAndPrivacyOptionsUntilReset() {
        assertEquals("", value("get_purpose_consents"))
        assertEquals(3, value("show_privacy_options_form"))

        value("request_gdpr", mapOf("debug_geography" to 1))
        assertEquals("11111111111", value("get_purpose_consents"))
        assertEquals(0, value("show_privacy_options_form"))

        // reset_gdpr clears the stored consent, so the purpose string is empty again and the next
        // request shows the form a second time.
        assertEquals(true, value("reset_gdpr"))
        assertEquals("", value("get_purpose_consents"))
        value("request_gdpr", mapOf("debug_geography" to 1))
        assertEquals(2, impressions())
    }

    @Test
    fun isAppInstalledKnowsTheDevicePackages() {
        assertEquals(true, value("is_app_installed", mapOf("package_name" to activity.packageName)))
        assertEquals(false, value("is_app_installed", mapOf("package_name" to "com.example.absent")))
    }

    @Test
    fun observatoryUnknownMethodsAndNoActivity() {
        assertEquals(null, value("get_observatory_uri"))
        assertEquals("not impl!!!", call("show_mediation_debugger").errorCode)

        // Once the activity is destroyed the plugin has no activity to act on, so an
        // activity-bound call answers no_activity.
        started.pause().stop().destroy()
        assertEquals("no_activity", call("get_brightness").errorCode)
    }
}
