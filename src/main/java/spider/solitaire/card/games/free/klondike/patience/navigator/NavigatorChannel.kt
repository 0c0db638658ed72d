/*
 * Sends a URI to Flutter by invoking the "navigate" method on a named channel, with openUri as the
 * only public entry.
 */
package spider.solitaire.card.games.free.klondike.patience.navigator

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Forwards navigation requests from the native side to Flutter over a method channel.
 */
class NavigatorChannel(
    val context: Context,
    messenger: BinaryMessenger,
) {
    companion object {
        /**
         * The Flutter side must register a channel under this exact name to receive these calls.
         */
        const val channelName = "spider.solitaire.card.games.free.klondike.patience.NAVIGATOR"
        object MethodNames {
            const val navigate = "navigate"
        }
    }

    private val channel = MethodChannel(messenger, channelName)

    private fun navigate(uri: String?) {
        // The URI travels in a map under the key "uri", and the null callback discards any reply
        // or error from Flutter.
        channel.invokeMethod(MethodNames.navigate, hashMapOf("uri" to uri), null)
    }

    fun openUri(uri: String) {
        navigate(uri)
    }
}
