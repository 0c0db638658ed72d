package spider.solitaire.card.games.free.klondike.patience

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import backend.StandInBackend
import guard.sdk.internal.impl.net.GuardServer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example: boots the app (App, the manifest's providers, then MainActivity) and
 * plays the Dart side from standard input. `<channel> <method> [json]` calls a method as Dart
 * would and prints the answer; `intent <uri>` hands a VIEW link to MainActivity. Every call from
 * native to Dart is printed.
 * The stand-in backend runs beside it (its address is printed; the guard is pointed at it).
 * Not a test: Surefire runs it only when named (see README).
 */
@RunWith(RobolectricTestRunner::class)
class DartConsole {
    @Test
    fun run() {
        // Set before the app boots, so the guard talks to this backend from the start.
        GuardServer.baseUrl = StandInBackend().start()
        println("stand-in backend at ${GuardServer.baseUrl}")
        val dart = Dart { channel, call -> println("dart <- $channel ${call.method} ${json(call.arguments)}") }
        // A device creates the manifest's providers as the app starts (androidx.startup starts WorkManager).
        val app = RuntimeEnvironment.getApplication()
        // providers is null when the manifest declares none.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        println("app started; engine '${activity.get().packageName}'")
        Dart.settle()
        System.`in`.bufferedReader().forEachLine { line ->
            val words = line.trim().split(Regex("\\s+"), limit = 3)
            when {
                // A blank line does nothing but settle.
                words[0].isEmpty() -> Unit
                // An intent line without a URI hands over an empty Uri.
                words[0] == "intent" -> activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(words.getOrElse(1) { "" })))
                words.size < 2 -> println("usage: <channel> <method> [json] | intent <uri>")
                else -> println("${words[0]} ${words[1]} -> ${dart.call(words[0], words[1], words.getOrNull(2)?.let(::parse))}")
            }
            // Settled after every line, so calls from native to Dart print before the next input.
            Dart.settle()
        }
    }

    /** A JSON text as Dart's values cross the channel: maps, lists, strings, numbers, booleans, null. */
    private fun parse(text: String): Any? = codec(JSONTokener(text).nextValue())

    /**
     * Turns org.json values into plain maps and lists; JSONObject.NULL becomes null.
     */
    private fun codec(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { codec(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { codec(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
