package guru.core.analytics.handler

import guru.core.analytics.utils.GsonUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the SDK's codes to the listeners registered with it. Called from the main thread, the
 * upload threads and OkHttp's threads; listeners run on the caller's thread.
 */
class EventHandler private constructor() {
    /**
     * Copy-on-write: listeners can be added or removed while a notification iterates over them.
     */
    private val listeners = CopyOnWriteArrayList<(code: Int, info: String) -> Unit>()

    fun addEventHandler(listener: (code: Int, info: String) -> Unit) {
        // The same lambda registered twice is kept once and called once per code.
        listeners.addIfAbsent(listener)
    }

    fun removeEventHandler(listener: (code: Int, info: String) -> Unit) {
        listeners.remove(listener)
    }

    /** A String goes as it is, null as "", anything else (maps) as JSON. */
    fun notifyEventHandler(code: Int, info: Any?) {
        val text = when (info) {
            null -> ""
            is String -> info
            else -> GsonUtil.gson.toJson(info)
        }
        listeners.forEach { it(code, text) }
    }

    companion object {
        val INSTANCE = EventHandler()
    }
}
