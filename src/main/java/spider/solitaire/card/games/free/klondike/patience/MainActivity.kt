package spider.solitaire.card.games.free.klondike.patience

import android.content.Intent
import android.content.UriMatcher
import android.os.Bundle
import app.guru.system.GuruApp
import app.guru.system.GuruSystemListener
import io.flutter.embedding.android.FlutterActivity
import spider.solitaire.card.games.free.klondike.patience.navigator.NavigatorChannel
import spider.solitaire.card.games.free.klondike.patience.navigator.matchUri

/**
 * Runs on the engine that GuruApp cached under the package name and hands known links to Dart.
 */
class MainActivity : FlutterActivity(), GuruSystemListener {

    private lateinit var navigatorChannel: NavigatorChannel

    /** The link that started the activity; Dart can take it only once it has drawn its first frame. */
    private var pendingUri: String? = null

    /**
     * This must match the id the engine was cached under, because FlutterActivity fails to start
     * when no engine is cached there.
     */
    override fun getCachedEngineId(): String = packageName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This comes after super.onCreate, which attaches the cached engine; flutterEngine is null
        // before that.
        navigatorChannel = NavigatorChannel(this, flutterEngine!!.dartExecutor.binaryMessenger)
        pendingUri = deepLink(intent)
        (application as GuruApp).attachedActivity(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link that arrives later is sent at once and never goes through pendingUri.
        deepLink(intent)?.let { navigatorChannel.openUri(it) }
    }

    override fun onFirstEffectiveFrameRendered() {
        pendingUri?.let { navigatorChannel.openUri(it) }
        // Clearing it means a later frame callback cannot send the same link twice.
        pendingUri = null
    }

    private fun deepLink(intent: Intent?): String? {
        val uri = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.data ?: return null
        // Only links that matchUri knows are passed on; any other link gives null and is dropped.
        return if (matchUri(uri) == UriMatcher.NO_MATCH) null else uri.toString()
    }
}
