/*
 * Exercises the analytics SDK end to end under Robolectric. Each test drives the one shared
 * instance from TestSdk, which is set up once per process and uploads to a local MockWebServer
 * collector, then checks what the collector recorded or what the SDK reports. The SDK and its
 * database outlive each test, so assertions compare against counts read before acting, or filter
 * uploads by the test's own event names, rather than assuming an empty state. Uploads happen in
 * the background, so tests poll with TestSdk.await, which runs the main looper until a condition
 * holds or 10 s pass.
 */
package guru.core.analytics

import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonParser
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.data.store.EventInfoStore
import guru.core.analytics.handler.AnalyticsCode
import java.util.zip.ZipFile
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruAnalyticsTest {
    /**
     * These are getters, so every access goes through TestSdk, whose sdk getter boots the app on
     * first use.
     */
    private val sdk get() = TestSdk.sdk
    private val collector get() = TestSdk.collector

    /**
     * Re-enables uploads and stops refusals after each test, so one failing test cannot leave
     * later ones with nothing arriving.
     */
    @After
    fun reset() = TestSdk.reset()

    /**
     * Logs an event and waits until the stored total grows, so the event is in the database before
     * the test goes on; the priority goes into AnalyticsOptions, where a lower value uploads
     * sooner.
     */
    private fun logged(name: String, priority: Int = 10) {
        // Reading the total first makes the wait independent of events left by earlier tests.
        val stored = sdk.getEventsStatics().eventCountAll
        sdk.logEvent(name, options = AnalyticsOptions(priority))
        assertTrue(TestSdk.await { sdk.getEventsStatics().eventCountAll > stored })
    }

    @Test
    fun loggedEventReachesTheCollectorWithIdsScreenPropertiesAndDeviceInfo() {
        // The ids are compared as one JSON string below, so their key order (adId, adjustId,
        // deviceId, uid, firebaseId) is part of what is checked.
        sdk.setAdId("ad-1")
        sdk.setAdjustId("adjust-1")
        sdk.setDeviceId("device-1")
        sdk.setUid("user-1")
        sdk.setFirebaseId("firebase-1")
        sdk.setScreen("table")
        sdk.setUserProperty("level", "3")
        sdk.logEvent("deal", parameters = mapOf("deck" to "spider", "suits" to 2))
        // Uploads at once instead of waiting out the 3600 s period from TestSdk.settings.
        sdk.forceUpload("test")

        assertTrue(TestSdk.await { collector.event("deal") != null })
        // Exactly one accepted upload may carry "deal"; its headers come from xAppId and
        // xDeviceInfo in TestSdk.settings.
        val upload = collector.accepted("deal").single()
        assertEquals("app-7", upload.headers["X-APP-ID"])
        assertEquals("device-7", upload.headers["X-DEVICE-INFO"])
        val event = collector.event("deal")!!
        assertEquals("""{"deck":"spider","suits":2}""", event["params"].toString())
        assertEquals(
            """{"adId":"ad-1","adjustId":"adjust-1","deviceId":"device-1","uid":"user-1","firebaseId":"firebase-1"}""",
            event["ids"].toString()
        )
        assertEquals("table", event["screen"].asString)
        assertEquals("3", event["properties"].asJsonObject["level"].asString)
        assertEquals(TestSdk.context.packageName, event["deviceInfo"].asJsonObject["appId"].asString)
        // The SDK version reported here comes from guruSdkVersion in the settings.
        assertEquals("3.1.0", event["deviceInfo"].asJsonObject["gurusdkVersion"].asString)
    }

    @Test
    fun uploadsWaitWhileDisabledThenGoInBatchesOfBatchLimitLowerPriorityFirst() {
        // With batchLimit 2 and uploads off, the three events pile up; once uploads are on they
        // should leave as priorities 1 and 5 together, then 10 alone.
        sdk.setEnableUpload(false)
        logged("later", 10)
        logged("sooner", 5)
        logged("first", 1)
        sdk.forceUpload("held")
        // Nothing should arrive, and absence cannot be polled for, so the test waits a fixed time.
        Thread.sleep(300)
        assertTrue(collector.uploads.none { u -> u.events.any { it["event"].asString == "first" } })

        sdk.setEnableUpload(true)
        // "later" has the highest priority value, so it comes last; once it arrives, the earlier
        // batch has arrived too.
        assertTrue(TestSdk.await { collector.event("later") != null })
        val mine = setOf("later", "sooner", "first")
        // Uploads may also carry events left from other tests, so only this test's three names are
        // kept.
        val batches = collector.uploads.map { u -> u.events.map { it["event"].asString }.filter { it in mine } }
        assertEquals(listOf(listOf("first", "sooner"), listOf("later")), batches.filter { it.isNotEmpty() })
        // Every upload, not only this test's, stays within batchLimit 2.
        assertTrue(collector.uploads.all { it.events.size <= 2 })
    }

    @Test
    fun refusedUploadKeepsTheEventsForTheNextUpload() {
        // While refuse is set, the collector records each upload but answers 500.
        collector.refuse = true
        sdk.logEvent("retry")
        // forceUpload answers true even though this upload will be refused.
        assertTrue(sdk.forceUpload("refused"))
        assertTrue(TestSdk.await { collector.uploads.any { u -> !u.accepted && u.events.any { it["event"].asString == "retry" } } })
        assertTrue(collector.accepted("retry").isEmpty())

        collector.refuse = false
        sdk.forceUpload("again")
        // The same event arrives after refusals stop, which shows the refused upload left it
        // stored.
        assertTrue(TestSdk.await { collector.event("retry") != null })
    }

    @Test
    fun namesAndKeysOutsideTheRulesAreRefused() {
        // Refused: empty, starting with a digit, a hyphen, a space, 129 characters, and the name
        // "test"; the event name at the end of this test, "deal_made_" (10 characters) plus 118,
        // is 128 long and accepted.
        for (name in listOf("", "9lives", "deal-made", "deal made", "a".repeat(129), "test")) {
            assertThrows(name, IllegalArgumentException::class.java) { sdk.logEvent(name) }
        }
        // Refused keys: empty, starting with a digit, a hyphen, and 25 characters; "guru_anm"
        // below shows that an underscore is allowed.
        for (key in listOf("", "1st", "guru-anm", "k".repeat(25))) {
            assertThrows(key, IllegalArgumentException::class.java) { sdk.setUserProperty(key, "v") }
        }
        sdk.logEvent("deal_made_" + "a".repeat(118))
        sdk.setUserProperty("guru_anm", "cronet")
        assertEquals("cronet", sdk.peakUserProperties()["guru_anm"])
    }

    @Test
    fun statisticsCountLoggedAndUploadedEventsAndClearStatisticResetsThem() {
        val before = sdk.getEventsStatics()
        logged("counted")
        sdk.forceUpload("count")
        assertTrue(TestSdk.await { collector.event("counted") != null })
        // The uploaded count can change after the collector has the event, so it is awaited on its
        // own.
        assertTrue(TestSdk.await { sdk.getEventsStatics().eventCountUploaded == before.eventCountUploaded + 1 })
        assertEquals(before.eventCountAll + 1, sdk.getEventsStatics().eventCountAll)

        sdk.clearStatistic(TestSdk.context)
        // After clearStatistic, every counter equals that of a fresh EventStatistic.
        assertEquals(EventStatistic(), sdk.getEventsStatics())
    }

    @Test
    fun expiredEventsAreDeletedAndStaleUploadingOnesOfEarlierSessionsUploaded() {
        val deleted = sdk.getEventsStatics().eventCountDeleted
        // Rows are written straight through the DAO, which skips the SDK's own logging and name
        // checks.
        val dao = GuruAnalyticsDatabase.initialize(TestSdk.context).eventDao()
        val now = System.currentTimeMillis()
        fun row(name: String, session: String, status: Int, at: Long) =
            EventEntity(name, session, """{"event":"$name"}""", "", 10, status, at, name, 1)
        // Runs the insert on another thread and joins it, so both rows exist before the upload
        // starts.
        thread {
            dao.addEvents(listOf(
                row("expired", EventInfoStore.SESSION, 0, now - 8 * 24 * 3600_000L),
                row("stale", "earlier-session", 1, now),
            ))
        }.join()

        // The test expects this row, of another session with status 1, to be uploaded.
        sdk.forceUpload("cleanup")
        assertTrue(TestSdk.await { collector.event("stale") != null })
        // Exactly one deletion is counted, the expired row.
        assertEquals(deleted + 1, sdk.getEventsStatics().eventCountDeleted)
        assertTrue(collector.uploads.none { u -> u.events.any { it["event"].asString == "expired" } })
    }

    @Test
    fun auditSnapshotIsJsonAndZipLogsHoldsThePersistedLog() {
        val uploaded = sdk.getEventsStatics().eventCountUploaded
        logged("audited")
        sdk.forceUpload("audit")
        // Waits on the uploaded count, which the audit's counters are compared with below.
        assertTrue(TestSdk.await { sdk.getEventsStatics().eventCountUploaded > uploaded })
        val audit = JsonParser.parseString(sdk.snapshotAnalyticsAudit()).asJsonObject
        assertTrue(audit["initialized"].asBoolean && audit["engineInitialized"].asBoolean && audit["eventDispatcherStarted"].asBoolean)
        assertEquals(sdk.getEventsStatics().eventCountAll, audit["total"].asInt)
        assertEquals(GuruAnalyticsAudit.sessionUploaded, audit["sessionUploaded"].asInt)
        assertEquals(GuruAnalyticsAudit.sessionDeleted, audit["sessionDeleted"].asInt)
        // dnsMode 1 is the value passed in TestSdk.settings.
        assertEquals(1, audit["dnsMode"].asInt)

        val zip = sdk.zipLogs(TestSdk.context)
        assertNotNull(zip)
        // All entries are joined, so the marker may be in any file in the zip.
        val text = ZipFile(zip).use { z -> z.entries().asSequence().joinToString { z.getInputStream(it).reader().readText() } }
        // SDK_INIT_COMPLETED comes from the one set-up at the start of the run, so finding it
        // shows the zip holds the persisted log.
        assertTrue(text, text.contains("SDK_INIT_COMPLETED"))
    }

    @Test
    fun eventHandlerGetsTheInitializedAndPeriodicWorkCodes() {
        assertTrue(sdk.isDebug())
        // codes holds every callback code since boot, so containsAll is used instead of comparing
        // the whole list.
        assertTrue(TestSdk.codes.containsAll(listOf(AnalyticsCode.PERIODIC_WORK_ENQUEUE, AnalyticsCode.STATE_INITIALIZED)))
    }

    @Test
    fun uploadHostThatResolvesNowhereFallsBackToTheConfiguredAddress() {
        sdk.logEvent("resolved")
        sdk.forceUpload("dns")
        assertTrue(TestSdk.await { collector.event("resolved") != null })
        // The Host header keeps the configured name while the connection goes to 127.0.0.1.
        assertTrue(collector.accepted("resolved").single().headers["Host"]!!.startsWith("collector.invalid:"))
        assertEquals("[/127.0.0.1]", JsonParser.parseString(sdk.snapshotAnalyticsAudit()).asJsonObject["serverIp"].asString)
    }

    @Test
    fun analyticsWorkerUploadsPendingEventsWhenWorkManagerRunsIt() {
        logged("background")
        // The unique work name must match what the SDK enqueues, and single() checks that it
        // enqueued exactly one.
        val id = WorkManager.getInstance(TestSdk.context).getWorkInfosForUniqueWork("AnalyticsUploader").get().single().id
        // Marking constraints and the period as met makes the test WorkManager run the worker now;
        // with the SynchronousExecutor from TestSdk.boot, it finishes before run returns, so no
        // await is needed.
        WorkManagerTestInitHelper.getTestDriver(TestSdk.context)!!.run {
            setAllConstraintsMet(id)
            setPeriodDelayMet(id)
        }
        assertNotNull(collector.event("background"))
    }
}
