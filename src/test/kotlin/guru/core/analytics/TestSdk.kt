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
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import spider.solitaire.card.games.free.klondike.patience.Dart
import spider.solitaire.card.games.free.klondike.patience.MainActivity

/** A collector on this machine: it keeps each upload it gets; while [refuse] is set it answers 500. */
class Collector : Dispatcher() {
    class Upload(val headers: Headers, val events: List<JsonObject>, val accepted: Boolean)

    /**
     * Started when built, so its port is known when settings builds baseUrl.
     */
    val server = MockWebServer().also { it.dispatcher = this; it.start() }
    val uploads = CopyOnWriteArrayList<Upload>()
    /**
     * Volatile because the server's thread reads it while a test sets it.
     */
    @Volatile var refuse = false

    override fun dispatch(request: RecordedRequest): MockResponse {
        val accepted = !refuse
        // The body must be a JSON array of event objects, or dispatch throws.
        val events = JsonParser.parseString(request.body.readUtf8()).asJsonArray.map { it.asJsonObject }
        uploads += Upload(request.headers, events, accepted)
        return if (accepted) MockResponse().setBody("{}") else MockResponse().setResponseCode(500)
    }

    fun accepted(name: String) = uploads.filter { u -> u.accepted && u.events.any { it["event"].asString == name } }

    /**
     * first cannot fail here: accepted(name) keeps only uploads that hold the name.
     */
    fun event(name: String): JsonObject? = accepted(name).firstOrNull()?.events?.first { it["event"].asString == name }
}

/**
 * The app booted and the SDK set up once for the whole run through the plugin's channel, as Dart
 * does (GuruAnalytics.INSTANCE is one per process, and Robolectric keeps statics between tests). It
 * uploads to [collector] at a host that resolves nowhere, so uploads reach it through CustomDns's
 * fallback to the configured address.
 */
object TestSdk {
    const val CHANNEL = "flutter.guru.guru_analytics_flutter"
    val collector = Collector()
    /** The arguments of each onAnalyticsCallback that reached Dart. */
    val callbacks = CopyOnWriteArrayList<MethodCall>()
    val codes get() = callbacks.map { it.argument<Int>("code") }
    /**
     * A getter, because it reads the collector's port.
     */
    val settings get() = mapOf(
        "batchLimit" to 2,
        "uploadPeriodInSeconds" to 3600,
        "xAppId" to "app-7",
        "xDeviceInfo" to "device-7",
        "debug" to true,
        "baseUrl" to "http://collector.invalid:${collector.server.port}/",
        "enabledCronet" to false,
        "uploadIpAddress" to listOf("127.0.0.1"),
        "dnsMode" to 1,
        "guruSdkVersion" to "3.1.0",
    )
    /** The context the SDK was set up with (its files live there). */
    lateinit var context: Context

    val sdk: GuruAnalytics
        get() {
            // Whichever test first touches the SDK boots the app.
            if (!::context.isInitialized) boot()
            return GuruAnalytics.INSTANCE
        }

    /** Boots the app (App, then MainActivity) and plays Dart on it; the first time, sets the SDK up. */
    fun boot(): Dart {
        // Each boot gets a new Dart, and all of them add to the same callbacks list.
        val dart = Dart { channel, call -> if (channel == CHANNEL && call.method == "onAnalyticsCallback") callbacks += call }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // INSTANCE lives for the whole process, so it is set up only once.
        if (!::context.isInitialized) {
            context = RuntimeEnvironment.getApplication()
            // Done before initialize so the periodic work lands in the test WorkManager.
            WorkManagerTestInitHelper.initializeTestWorkManager(
                context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
            )
            // Boot fails here unless initialize answers true.
            check(dart.call(CHANNEL, "initialize", settings).value == true)
        }
        return dart
    }

    /** Runs the main looper until [done] or 10 s, then tells whether [done]. */
    fun await(done: () -> Boolean): Boolean {
        Dart.settle(10_000, done)
        // Checked again, so a timeout gives false.
        return done()
    }

    fun reset() {
        collector.refuse = false
        // Settings persist in INSTANCE between tests, so uploads are switched back on.
        sdk.setEnableUpload(true)
    }
}
