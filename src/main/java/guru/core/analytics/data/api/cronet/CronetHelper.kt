package guru.core.analytics.data.api.cronet

import android.content.Context
import com.google.net.cronet.okhttptransport.CronetInterceptor
import kotlin.concurrent.thread
import okhttp3.Interceptor
import org.chromium.net.CronetProvider
import timber.log.Timber

/**
 * Sets up Cronet for the uploads: [interceptor] carries OkHttp's calls over Cronet once a Cronet
 * provider is found on the device (none: uploads stay on OkHttp).
 */
internal object CronetHelper {
    /**
     * Written on the helper thread and read from others, so it is volatile.
     */
    @Volatile
    var interceptor: Interceptor? = null
        private set

    /** Looks for an enabled provider off the caller's thread, then calls [callback] once with the outcome. */
    fun init(context: Context, enable: Boolean, callback: (Boolean) -> Unit) {
        thread(name = "CronetHelper") {
            interceptor = runCatching {
                // With enable false no provider matches, so the interceptor stays null and the
                // callback hears false without Cronet being built.
                CronetProvider.getAllProviders(context).firstOrNull { enable && it.isEnabled }
                    ?.let { CronetInterceptor.newBuilder(it.createBuilder().build()).build() }
            }.onFailure { Timber.w(it, "Cronet setup failed") }.getOrNull()
            callback(interceptor != null)
        }
    }
}
