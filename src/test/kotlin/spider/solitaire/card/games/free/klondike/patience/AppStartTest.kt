/*
 * Checks the app's start-up wiring on the Flutter engine that App caches. Before any activity, the
 * system channel has no handler; MainActivity starts Dart execution and answers the first-frame
 * call; VIEW links go to Dart on the navigator channel. Each test creates a Dart first, so every
 * native-to-Dart call made during start-up is recorded.
 */
package spider.solitaire.card.games.free.klondike.patience

import android.content.Intent
import android.net.Uri
import app.guru.system.GuruSystemListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import spider.solitaire.card.games.free.klondike.patience.navigator.NavigatorChannel

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val system = "guru_sdk/system"
    private val navigator = NavigatorChannel.channelName

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun appCachesEngineAndMainActivityAttachesTheSystemChannel() {
        val dart = Dart()
        // With no MainActivity yet, nothing handles the system channel, so the call answers
        // notImplemented.
        assertTrue(dart.call(system, "first_effective_frame_rendered").notImplemented)
        assertFalse(dart.engine.dartExecutor.isExecutingDart)

        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertTrue(dart.engine.dartExecutor.isExecutingDart)
        val answer = dart.call(system, "first_effective_frame_rendered")
        // Once the activity is set up, the first-frame call answers success with a null value.
        assertTrue(answer.toString(), answer.answered && answer.errorCode == null && !answer.notImplemented)
        assertEquals(null, answer.value)
    }

    @Test
    fun listenerExceptionAnswersError() {
        val dart = Dart()
        (RuntimeEnvironment.getApplication() as App).attachedActivity(object : GuruSystemListener {
            override fun onFirstEffectiveFrameRendered() = throw IllegalStateException("splash gone")
        })
        val answer = dart.call(system, "first_effective_frame_rendered")
        assertEquals("error", answer.errorCode)
        assertEquals("splash gone", answer.errorMessage)
    }

    @Test
    fun startingLinkWaitsForFirstFrameAndLaterLinksGoAtOnce() {
        val dart = Dart()
        val activity = Robolectric.buildActivity(MainActivity::class.java, view("https://spider.fungame.studio/deck/abc")).setup()
        // The link that started the activity is held back until the first frame is reported.
        assertTrue(dart.callsOn(navigator).isEmpty())

        dart.call(system, "first_effective_frame_rendered")
        activity.newIntent(view("https://spider.fungame.studio/home"))
        activity.newIntent(view("https://spider.fungame.studio/deck/a/b"))
        // Only two links are forwarded, the starting link and the home link; the link with two
        // path segments after deck and the link on another host are not.
        activity.newIntent(view("https://example.com/home"))

        val sent = dart.callsOn(navigator)
        assertEquals(listOf("navigate", "navigate"), sent.map { it.method })
        assertEquals(
            listOf("https://spider.fungame.studio/deck/abc", "https://spider.fungame.studio/home"),
            sent.map { it.argument<String>("uri") },
        )
    }
}
