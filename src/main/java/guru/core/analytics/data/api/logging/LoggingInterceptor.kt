/*
 * Logs OkHttp calls to the Android log: a Builder gathers the level, priority and tags, and
 * intercept writes one line before passing the request down the chain and one after the response
 * comes back.
 */
package guru.core.analytics.data.api.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each call to the Android log at [priority]: the request under [requestTag], the answer under [responseTag]. */
class LoggingInterceptor private constructor(
    private val level: Level,
    private val priority: Int,
    private val requestTag: String,
    private val responseTag: String,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // NONE passes the request straight on and logs nothing.
        if (level == Level.NONE) return chain.proceed(request)
        Log.println(priority, requestTag, "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, so 2,600,000 ns logs
        // as 2ms. If proceed throws, this line is never reached and no answer line is written.
        Log.println(priority, responseTag, "<-- ${response.code} ${request.url} (${(System.nanoTime() - start) / 1_000_000}ms)")
        return response
    }

    class Builder {
        private var level = Level.NONE
        private var priority = Log.INFO
        private var requestTag = "Request"
        private var responseTag = "Response"

        fun setLevel(level: Level) = apply { this.level = level }

        fun log(priority: Int) = apply { this.priority = priority }

        fun request(tag: String) = apply { requestTag = tag }

        fun response(tag: String) = apply { responseTag = tag }

        fun build() = LoggingInterceptor(level, priority, requestTag, responseTag)
    }
}
