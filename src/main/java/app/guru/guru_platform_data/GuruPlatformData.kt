/*
 * Connects a Flutter method channel to Android window, display, time-zone and consent APIs.
 * Registration happens in onAttachedToEngine. The Activity reference is set and cleared by the
 * activity-aware callbacks, and onMethodCall rejects every call with no_activity while that
 * reference is null. Otherwise it dispatches on the method name. Most branches post their work to
 * the main looper and answer the result from inside the posted block, while request_gdpr runs
 * directly on the calling thread. The consent manager is created on first use from whichever
 * Activity is attached at that moment.
 */
package app.guru.guru_platform_data

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import app.guru.guru_platform_data.ConsentErrorCode.Companion.toConsentErrorCode
import app.guru.guru_platform_data.log.Logger
import androidx.preference.PreferenceManager
import guru.core.checker.GuruChecker
import guru.core.consent.gdpr.ConsentManager
import guru.core.consent.gdpr.ConsentRequest
import guru.core.consent.gdpr.GdprHelper
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.time.ZoneId
import java.util.TimeZone

/** GuruPlatformData */
class GuruPlatformData: FlutterPlugin, MethodCallHandler, ActivityAware {
    companion object {
        /**
         * Each constant is a method name matched in onMethodCall. The values mix snake_case and
         * camelCase, so the Dart caller must send exactly these strings.
         */
        object MethodNames {
            const val GetCutoutInsets = "get_cutout_insets"
            const val GetCutoutBoundingRects = "get_cutout_bounding_rects"
            const val IsCutoutScreen = "is_cutout_screen"
            const val GetAvailableTimezones = "getAvailableTimezones"
            const val GetLocalTimezone = "getLocalTimezone"
            const val GetBrightness = "get_brightness"
            const val SetBrightness = "set_brightness"
            const val ResetBrightness = "reset_brightness"
            const val KeepScreenOn = "keep_screen_on"
            const val IsKeptScreenOn = "is_kept_screen_on"

            const val requestGdpr = "request_gdpr"
            const val showPrivacyOptionsForm = "show_privacy_options_form"
            const val resetGdpr = "reset_gdpr"
            const val GetPurposeConsents = "get_purpose_consents"

            const val GetAdsLimitTracking = "get_ads_limit_tracking"

            const val ShowMediationDebugger = "show_mediation_debugger"

            const val IsAppInstalled = "is_app_installed"

            const val GetObservatoryUri = "get_observatory_uri"
        }
    }

    // Activity
    private var activity: Activity? = null
    /**
     * Bound to the main looper so posted blocks touch the window and views on the UI thread. Each
     * reply is sent from inside its block, after the work is done.
     */
    private val handler = Handler(Looper.getMainLooper())
    // ConsentManager is built lazily from the current Activity
    private val consentManager by lazy {
        // lazy runs this once, so the Activity attached at first access is the one kept
        // afterwards, even across detach or recreation. The !! throws if no Activity is attached
        // at that first access.
        ConsentManager(activity!!)
    }
    /// The MethodChannel that will the communication between Flutter and native Android
    private lateinit var channel : MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a MethodChannel with this same name for calls to arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "app.guru.guru_platform_data")
        channel.setMethodCallHandler(this)
    }

    /**
     * The early return sends one error and skips dispatch entirely.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (activity == null) {
            Log.d("PDC", "PlatformData onMethodCall activity is null")
            return result.error(
                "no_activity",
                "PlatformData requires a foreground activity",
                null
            )
        }
        when (call.method) {
            // The Rect holds the safe insets as left, top, right, bottom, and each is sent as a
            // Double under its matching key.
            MethodNames.GetCutoutInsets -> handler.post {
                val cutoutInsets = getCutoutInsets()
                Log.d("PDC", "cutoutInsets:" + cutoutInsets)
                result.success(mapOf(
                    "top" to cutoutInsets.top.toDouble(),
                    "bottom" to cutoutInsets.bottom.toDouble(),
                    "left" to cutoutInsets.left.toDouble(),
                    "right" to cutoutInsets.right.toDouble()
                ))
            }
            MethodNames.GetCutoutBoundingRects -> handler.post {
                val cutoutBoundingRects = getCutoutBoundingRects()
                Log.d("PDC", "cutoutInsets:" + cutoutBoundingRects)
                // Each cutout rectangle becomes its own map. The reply is an empty list below API
                // 28 or when no cutout is reported.
                result.success(cutoutBoundingRects.map { mapOf(
                    "top" to it.top.toDouble(),
                    "bottom" to it.bottom.toDouble(),
                    "left" to it.left.toDouble(),
                    "right" to it.right.toDouble()
                ) }.toList())
            }
            MethodNames.IsCutoutScreen -> handler.post {
                val cutoutScreen = isCutoutScreen()
                Log.d("PDC", "cutoutScreen:" + cutoutScreen)
                result.success(cutoutScreen)
            }
            MethodNames.GetAvailableTimezones -> handler.post { result.success(getAvailableTimezones()) }
            MethodNames.GetLocalTimezone -> handler.post { result.success(getLocalTimezone()) }
            MethodNames.GetBrightness -> handler.post {
                val brightness = getBrightness()
                Log.d("PDC", "GetBrightness:" + brightness)
                result.success(brightness)
            }
            MethodNames.SetBrightness -> handler.post {
                // A missing argument means full brightness, 1.0. The value is narrowed to Float
                // for the window override.
                val brightness = call.argument<Double?>("brightness") ?: 1.0
                Log.d("PDC", "brightness:" + brightness)
                setBrightness(brightness.toFloat())
                result.success(true)
            }
            MethodNames.ResetBrightness -> handler.post {
                val lp = activity?.window?.attributes
                // BRIGHTNESS_OVERRIDE_NONE drops the window's override so the system brightness
                // applies. Assigning the attributes back to the window is what applies the change.
                lp?.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                activity?.window?.attributes = lp
                result.success(true)
            }
            MethodNames.KeepScreenOn -> handler.post {
                val on = call.argument<Boolean>("on")
                Log.d("PDC", "KeepScreenOn on:" + on)
                // A missing on argument leaves the flags untouched and replies false. true adds
                // FLAG_KEEP_SCREEN_ON, false clears it, and both reply true.
                val res = on?.let {
                    if (it) {
                        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    true
                } ?: false
                result.success(res)
            }
            MethodNames.IsKeptScreenOn -> handler.post {
                // With no window the flags count as 0, so the reply is false.
                val flags = activity?.window?.attributes?.flags ?: 0
                Log.d("PDC", "IsKeptScreenOn flags:" + flags)
                result.success(flags.and(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
            }

             // Runs without posting to the handler. Anything thrown while building or starting the
             // consent request is caught here and sent back as a requestGdpr error.
             MethodNames.requestGdpr -> try {
                 callRequestGdpr(call, result)
             } catch (e: Throwable) {
                 Log.d("PDC", "requestGdpr error " + e)
                 return result.error("requestGdpr", "gdpr_error", e.message)
             }
            MethodNames.resetGdpr -> handler.post { callResetGdpr(call, result) }
            MethodNames.showPrivacyOptionsForm -> handler.post { callShowPrivacyOptionsForm(call, result) }
            MethodNames.GetPurposeConsents -> handler.post {
                // Reads the IABTCF_PurposeConsents string from the default shared preferences,
                // replying with an empty string when the key is absent.
                val purposeConsents = activity?.let {
                    PreferenceManager
                        .getDefaultSharedPreferences(it).getString("IABTCF_PurposeConsents", "")
                        .orEmpty()
                } ?: ""
                result.success(purposeConsents)
            }
            MethodNames.IsAppInstalled -> handler.post {
                // A missing package_name is passed on as an empty string.
                val packageName = call.argument<String?>("package_name").orEmpty()
                Log.d("PDC", "isAppInstalled:" + packageName)
                result.success(GuruChecker.isAppInstalled(activity!!, packageName))
            }
            MethodNames.GetObservatoryUri -> handler.post {
                result.success(FlutterJNI.getObservatoryUri())
            }
            else -> handler.post {
                // Unknown method names get an error reply rather than notImplemented.
                result.error("not impl!!!", call.method + " not impl!", "")
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops the channel from delivering further calls to this instance.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Until onReattachedToActivityForConfigChanges runs, incoming calls get the no_activity
        // error.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Sends the same insets as GetCutoutInsets, but the values stay Int instead of being converted
     * to Double.
     */
    private fun reportCutoutInsetsAsInts(result: Result) {
        val cutoutInsets = getCutoutInsets()
        Log.d("PDC", "cutoutInsets:" + cutoutInsets)
        result.success(
            mapOf(
                "top" to cutoutInsets.top,
                "bottom" to cutoutInsets.bottom,
                "left" to cutoutInsets.left,
                "right" to cutoutInsets.right
            )
        )
    }

    /**
     * Below API 28, or when the root insets or cutout are null, the result is an empty Rect with
     * all four insets 0.
     */
    private fun getCutoutInsets() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.decorView?.rootWindowInsets?.displayCutout?.let {
                Rect(
                    it.safeInsetLeft, it.safeInsetTop, it.safeInsetRight, it.safeInsetBottom
                )
            } ?: Rect()
        } else {
            Rect()
        }


    private fun getCutoutBoundingRects() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.decorView?.rootWindowInsets?.displayCutout?.boundingRects?.toList() ?: emptyList()
        } else {
            emptyList()
        }


    private fun isCutoutScreen() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // rootWindowInsets is null until the decor view is attached, so this also yields false
            // at that stage.
            activity?.window?.decorView?.rootWindowInsets?.displayCutout != null
        } else {
            false
        }

    /**
     * ZoneId is used on API 26 and above, the older TimeZone IDs otherwise. Either way a list of
     * ID strings is sent.
     */
    private fun getAvailableTimezones() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZoneId.getAvailableZoneIds().toList()
        } else {
            TimeZone.getAvailableIDs().toList()
        }

    private fun getLocalTimezone() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZoneId.systemDefault().id
        } else {
            TimeZone.getDefault().id
        }

    private fun getBrightness(): Float {
        // With no window the value defaults to 1.0, full brightness.
        var brightness = activity?.window?.attributes?.screenBrightness ?: 1.0f
        // A negative value means the window has no override (BRIGHTNESS_OVERRIDE_NONE is -1), so
        // the system setting is read instead.
        if (brightness < 0) {
            // Fall back to the system brightness; full brightness if it cannot be read
            brightness = try {
                // The system setting runs from 0 to 255 and is scaled into 0..1; for example 128 /
                // 255f gives about 0.502.
                Settings.System.getInt(activity?.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                1.0f
            }
        }
        return brightness
    }

    private fun setBrightness(brightness: Float) {
        // Same read, modify and reassign pattern as reset_brightness. With no window nothing
        // happens, yet the caller still replies true.
        val lp = activity?.window?.attributes
        lp?.screenBrightness = brightness
        activity?.window?.attributes = lp
    }

    private fun callRequestGdpr(call: MethodCall, result: Result) {
        Logger.d("GuruPlatform", "callRequestGdpr " + call.argument<Any?>("debug_geography"))
        val debugGeography = call.argument<Int?>("debug_geography")
        val testDeviceId = call.argument<String?>("test_device_id")
        // A single test device ID becomes a one-element set; with no ID the set is empty.
        val deviceIds = testDeviceId?.let { setOf(testDeviceId) } ?: emptySet()

        Logger.d("GuruPlatform", "requestGdpr debugGeography:" + debugGeography + ", deviceIds:" + deviceIds)
        GdprHelper.request(ConsentRequest.Builder(activity!!)
            .debugGeography(debugGeography)
            .addDeviceIds(deviceIds)
            .withListener(object : ConsentRequest.Listener {
                // The reply is sent only from these callbacks, so the Dart future stays pending
                // until GdprHelper reports a result or a load failure.
                override fun onConsentResult(consent: Int) {
                    Logger.d("GuruPlatform", "onConsentResult:" + consent)
                    result.success(consent)
                }

                override fun onConsentImpression() {
                    Logger.d("GuruPlatform", "onConsentImpression")
                }

                // Reports the failure as a successful reply carrying -100, so the Dart side must
                // check the returned value rather than catch an error.
                override fun onConsentLoadFailure() {
                    Logger.d("GuruPlatform", "onConsentLoadFailure")
                    result.success(-100)
                }
            })
            .build())
    }

    private fun callResetGdpr(call: MethodCall, result: Result) {
        // Clears the stored consent state through GdprHelper, then replies true.
        GdprHelper.reset(activity!!)
        result.success(true)
    }

    private fun callShowPrivacyOptionsForm(call: MethodCall, result: Result) {
        // The form's listener result is converted with toConsentErrorCode and sent as the reply
        // once the listener fires.
        consentManager.showPrivacyOptionsForm(activity!!, onShowConsentFormListener = {
            result.success(it.toConsentErrorCode())
        })
    }
}
