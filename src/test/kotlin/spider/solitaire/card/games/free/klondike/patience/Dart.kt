package spider.solitaire.card.games.free.klondike.patience

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the Dart side of the channels on the engine that App cached under the package name. */
class Dart(
    val engine: FlutterEngine = FlutterEngineCache.getInstance().get(RuntimeEnvironment.getApplication().packageName)!!,
    /** Sees each call that native code makes to Dart, as it arrives. */
    private val onCall: (channel: String, call: MethodCall) -> Unit = { _, _ -> },
) {
    /** The calls native code made to Dart, in order: channel to call. */
    val calls = CopyOnWriteArrayList<Pair<String, MethodCall>>()

    init {
        // Every call native makes to Dart is recorded and answered null, so native callers never
        // wait on it.
        engine.dartExecutor.setDartSide { channel, call, result ->
            calls += channel to call
            onCall(channel, call)
            // The result is null when native calls without expecting an answer.
            result?.success(null)
        }
    }

    fun callsOn(channel: String): List<MethodCall> = calls.filter { it.first == channel }.map { it.second }

    /** Calls [method] on [channel] as Dart would, and runs the main looper until it is answered. */
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 5_000): Answer {
        val answer = Answer()
        engine.dartExecutor.invokeFromDart(channel, method, arguments, answer)
        // Returns after timeoutMs even when unanswered; answered then stays false.
        settle(timeoutMs) { answer.answered }
        return answer
    }

    companion object {
        /**
         * Runs the main looper, with what background work posts to it, until [done]; without [done],
         * until nothing has been posted for a while. Either way no longer than [timeoutMs].
         */
        fun settle(timeoutMs: Long = 10_000, done: (() -> Boolean)? = null) {
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + timeoutMs
            var quietRounds = 0
            // Idled once first, so work that was already posted runs even when done is true at the
            // start.
            looper.idle()
            // 30 quiet rounds of 10 ms sleep is about 300 ms with nothing posted.
            while (System.currentTimeMillis() < end && !(done?.invoke() ?: (quietRounds >= 30))) {
                Thread.sleep(10)
                // Any newly posted work restarts the quiet count.
                if (looper.isIdle) quietRounds++ else looper.idle().also { quietRounds = 0 }
            }
        }
    }
}

/** Dart's view of one answer. */
class Answer : MethodChannel.Result {
    /**
     * Volatile because the answer may be set on another thread than the one that polls it.
     */
    @Volatile var answered = false
    var value: Any? = null
    var errorCode: String? = null
    var errorMessage: String? = null
    var notImplemented = false

    override fun success(result: Any?) {
        value = result
        answered = true
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.errorCode = errorCode
        this.errorMessage = errorMessage
        answered = true
    }

    override fun notImplemented() {
        notImplemented = true
        answered = true
    }

    override fun toString() = when {
        !answered -> "no answer"
        notImplemented -> "not implemented"
        errorCode != null -> "error $errorCode: $errorMessage"
        else -> "success ${json(value)}"
    }
}

fun json(value: Any?): String = (
    if (value is String) org.json.JSONObject.quote(value) else org.json.JSONObject.wrap(value).toString()
).replace("\\/", "/")
