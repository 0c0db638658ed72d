// Stand-in for the maker's two servers (the analytics collector and the guard backend, not reachable here), on OkHttp's MockWebServer.
package backend

import guard.sdk.internal.impl.net.ConfigRequest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File

/**
 * Serves the guard configuration from [guardConfig] on ConfigRequest's path, and answers every other
 * request (the guard's pushed sources, the analytics uploads) with 200 and `{}`, printing what arrives.
 */
class StandInBackend(private val guardConfig: File = File("stubs/backend/guard-config.json")) {
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.requestUrl?.encodedPath == "/" + ConfigRequest.PATH) {
                    return MockResponse().setBody(guardConfig.readText())
                }
                println("backend <- ${request.method} ${request.path} ${request.body.readUtf8()}")
                return MockResponse().setBody("{}")
            }
        }
    }

    /** Starts listening on this machine and returns the base address, ending in "/". */
    fun start(): String {
        server.start()
        return server.url("/").toString()
    }
}
