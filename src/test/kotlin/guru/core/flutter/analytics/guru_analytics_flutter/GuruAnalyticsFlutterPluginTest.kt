/*
 * Drives the Flutter plugin's method channel as Dart would, using Dart.call on the engine that
 * TestSdk booted, and checks both the answers on the channel and what reaches the collector. Each
 * test gets its Dart from TestSdk.boot, which starts MainActivity again but sets up the SDK only
 * once per process. The argument names (eventName, enabledUpload, and so on) and the
 * PROPERTY_ERROR code are the channel's contract checked here.
 */
package guru.core.flutter.analytics.guru_analytics_flutter

import com.google.gson.JsonParser
import guru.core.analytics.TestSdk
import guru.core.analytics.TestSdk.CHANNEL
import guru.core.analytics.TestSdk.collector
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.log.PersistentTree
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import spider.solitaire.card.games.free.klondike.patience.Dart
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class GuruAnalyticsFlutterPluginTest {
    /**
     * JUnit builds a new instance for each test, so each test boots a fresh activity and gets its
     * own Dart recorder.
     */
    private val dart: Dart = TestSdk.boot()

    @After
    fun reset() = TestSdk.reset()

    private fun call(method: String, arguments: Any? = null) = dart.call(CHANNEL, method, arguments)

    /** Logs [name] through the channel and has it uploaded. */
    private fun uploaded(name: String, arguments: Map<String, Any?> = emptyMap()) =
        assertEquals(true, call("logEvent", arguments + ("eventName" to name)).value).also {
            // After the channel answers true, the event is pushed out at once and the test waits
            // for the collector to accept it; the helper returns that event's JSON.
            TestSdk.sdk.forceUpload("test")
            assertTrue(TestSdk.await { collector.event(name) != null })
        }.let { collector.event(name)!! }

    @Test
    fun initializeAnswersTrueAndDartGetsTheSdkCodes() {
        // A second initialize, after the one in TestSdk.boot, still answers true.
        assertEquals(true, call("initialize", TestSdk.settings).value)
        assertTrue(TestSdk.codes.containsAll(listOf(AnalyticsCode.STATE_INITIALIZED, AnalyticsCode.INIT_DEVICE_INFO, AnalyticsCode.PERIODIC_WORK_ENQUEUE)))
        // The STATE_INITIALIZED callback carries the applied settings as JSON in errorInfo, under
        // names that differ from the inputs (uploadPeriodInSecond for uploadPeriodInSeconds,
        // uploadEventBaseUri for baseUrl).
        val initialized = TestSdk.callbacks.first { it.argument<Int>("code") == AnalyticsCode.STATE_INITIALIZED }
        val info = JsonParser.parseString(initialized.argument<String>("errorInfo")).asJsonObject
        assertEquals(2, info["batchLimit"].asInt)
        assertEquals(3600, info["uploadPeriodInSecond"].asInt)
        assertEquals(TestSdk.settings["baseUrl"], info["uploadEventBaseUri"].asString)
        assertTrue(info["debug"].asBoolean)
    }

    @Test
    fun logEventReachesTheCollectorWithStringAndNumberParametersAndPriority() {
        val parameters = mapOf("deck" to "spider", "suits" to 2, "ratio" to 0.5, "won" to true, "moves" to listOf(1), "none" to null)
        val event = uploaded("dealt", mapOf("parameters" to parameters, "priority" to 3))
        // Only strings and numbers survive: the boolean, the list and the null are dropped, while
        // 2 and 0.5 stay numbers.
        assertEquals("""{"deck":"spider","suits":2,"ratio":0.5}""", event["params"].toString())
        assertEquals(3, event["priority"].asInt)

        // Without eventName, logEvent answers an error instead of success.
        assertEquals("PROPERTY_ERROR", call("logEvent", mapOf("parameters" to parameters)).errorCode)
    }

    @Test
    fun idsAndScreenTravelWithTheNextEvents() {
        // The method name is the assertion message, so a failure names the setter that did not
        // answer true.
        for ((method, arguments) in listOf(
            "setAdId" to mapOf("adId" to "ad-2"),
            "setAdjustId" to mapOf("adjustId" to "adjust-2"),
            "setDeviceId" to mapOf("deviceId" to "device-2"),
            "setUid" to mapOf("userId" to "user-2"),
            "setFirebaseId" to mapOf("firebaseId" to "firebase-2"),
            "setScreen" to mapOf("screen" to "deck"),
        )) assertEquals(method, true, call(method, arguments).value)

        val event = uploaded("identified")
        assertEquals(
            """{"adId":"ad-2","adjustId":"adjust-2","deviceId":"device-2","uid":"user-2","firebaseId":"firebase-2"}""",
            event["ids"].toString()
        )
        assertEquals("deck", event["screen"].asString)
    }

    @Test
    fun userPropertyTravelsWithTheNextEventsAndBlankNameOrValueIsRefused() {
        assertEquals(true, call("setUserProperty", mapOf("name" to "theme", "value" to "dark")).value)
        assertEquals("dark", uploaded("themed")["properties"].asJsonObject["theme"].asString)

        // A blank name and a missing value are both refused.
        assertEquals("PROPERTY_ERROR", call("setUserProperty", mapOf("name" to " ", "value" to "dark")).errorCode)
        assertEquals("PROPERTY_ERROR", call("setUserProperty", mapOf("name" to "theme")).errorCode)
    }

    @Test
    fun setEnableUploadFalseHoldsUploadsAndTrueReleasesThem() {
        assertEquals(true, call("setEnableUpload", mapOf("enabledUpload" to false)).value)
        call("logEvent", mapOf("eventName" to "held"))
        TestSdk.sdk.forceUpload("held")
        // A fixed wait, since the check is that nothing arrives.
        Thread.sleep(300)
        assertEquals(null, collector.event("held"))

        assertEquals(true, call("setEnableUpload", mapOf("enabledUpload" to true)).value)
        assertTrue(TestSdk.await { collector.event("held") != null })
    }

    @Test
    fun statisticAuditSnapshotAndZipLogsAnswerTheSdkState() {
        uploaded("measured")
        val statistic = TestSdk.sdk.getEventsStatics()
        // getStatistic maps eventCountAll to "logged" and eventCountUploaded to "uploaded".
        assertEquals(mapOf("logged" to statistic.eventCountAll, "uploaded" to statistic.eventCountUploaded), call("getStatistic").value)
        val audit = JsonParser.parseString(call("getAuditSnapshot").value as String).asJsonObject
        assertTrue(audit["initialized"].asBoolean)

        val app = RuntimeEnvironment.getApplication()
        // The tree is planted only long enough to write one line to the persisted log, then
        // uprooted so that later tests do not write there.
        val tree = PersistentTree(app)
        Timber.plant(tree)
        Timber.i("logged for the zip")
        Timber.uproot(tree)
        // zipLogs answers with the path of the zip file.
        val zip = ZipFile(call("zipLogs").value as String)
        assertTrue(zip.use { z -> z.entries().asSequence().any { z.getInputStream(it).reader().readText().contains("logged for the zip") } })
    }

    @Test
    fun setConsentsAnswersTrueAndGetAppInstanceIdAnswersWhatFirebaseGives() {
        // A consent may be null; the call still answers true.
        val consents = mapOf("ad_storage" to true, "analytics_storage" to true, "ad_personalization" to false, "ad_user_data" to null)
        assertEquals(true, call("setConsents", consents).value)
        val id = call("getAppInstanceId")
        // Under Robolectric, the answer is success with an empty string, not an error.
        assertEquals("", id.value)
        assertEquals(null, id.errorCode)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // forceUpload exists on the SDK but is not a channel method.
        assertTrue(call("forceUpload").notImplemented)
    }
}
