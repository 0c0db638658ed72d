package guru.core.analytics

import android.content.Context
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Headers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import spider.solitaire.card.games.free.klondike.patience.Dart

/** A collector on this machine: it keeps each upload it gets; while [refuse] is set it answers 500. */
class Collector : Dispatcher() {
    class Upload(val headers: Headers, val events: List<JsonObject>, val accepted: Boolean)

    val server = MockWebServer().also { it.dispatcher = this; it.start() }
    val uploads = CopyOnWriteArrayList<Upload>()
    @Volatile var refuse = false

    override fun dispatch(request: RecordedRequest): MockResponse {
        val accepted = !refuse
        val events = JsonParser.parseString(request.body.readUtf8()).asJsonArray.map { it.asJsonObject }
        uploads += Upload(request.headers, events, accepted)
        return if (accepted) MockResponse().setBody("{}") else MockResponse().setResponseCode(500)
    }

    fun accepted(name: String) = uploads.filter { u -> u.accepted && u.events.any { it["event"].asString == name } }

    fun event(name: String): JsonObject? = accepted(name).firstOrNull()?.events?.first { it["event"].asString == name }
}

/**
 * The SDK set up once for the whole run, as the plugin sets it up (GuruAnalytics.INSTANCE is one
 * per process, and Robolectric keeps statics between tests). It uploads to [collector] at a host
 * that resolves nowhere, so uploads reach it through CustomDns's fallback to the configured address.
 */
object TestSdk {
    val collector = Collector()
    val codes = CopyOnWriteArrayList<Int>()
    /** The context the SDK was set up with (its files live there). */
    lateinit var context: Context

    val sdk: GuruAnalytics by lazy {
        context = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        GuruAnalytics.Builder(context, "3.1.0")
            .setBatchLimit(2)
            .setUploadPeriodInSeconds(3600)
            .setStartUploadDelayInSecond(null)
            .setEventExpiredInDays(null)
            .setXAppId("app-7")
            .setXDeviceInfo("device-7")
            .isDebug(true)
            .isPersistableLog(true)
            .isInitPeriodicWork(true)
            .setEventHandlerCallback { code, _ -> codes += code }
            .setUploadEventBaseUrl("http://collector.invalid:${collector.server.port}/")
            .isEnableCronet(false)
            .setUploadIpAddress(listOf("127.0.0.1"))
            .setDnsMode(1)
            .build()
    }

    /** Runs the main looper until [done] or 10 s, then tells whether [done]. */
    fun await(done: () -> Boolean): Boolean {
        Dart.settle(10_000, done)
        return done()
    }

    fun reset() {
        collector.refuse = false
        sdk.setEnableUpload(true)
    }
}
