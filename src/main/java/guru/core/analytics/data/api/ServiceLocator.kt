package guru.core.analytics.data.api

import android.content.Context
import android.net.Uri
import guru.core.analytics.data.api.cronet.CronetHelper
import guru.core.analytics.data.api.dns.CustomDns
import guru.core.analytics.data.api.dns.GoogleDns
import guru.core.analytics.data.api.dns.GoogleDnsApi
import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.utils.GsonUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the SDK's network side: the upload client (headers, resolver, Cronet, logging) and the
 * API at the current base URL.
 */
internal object ServiceLocator {
    const val DEFAULT_BASE_URL = "https://collect.analytics.example/"

    /** Logs each upload call. */
    var debug = false
    /** The addresses [CustomDns] falls back to. */
    var uploadIpAddress: List<String>? = null
    /** The upload client's resolver: 1 [CustomDns], 2 [GoogleDns], anything else the system's. */
    var dnsMode = 0
        set(value) {
            field = value
            // Mirrored into the audit, so snapshots report the resolver mode.
            GuruAnalyticsAudit.dnsMode = value
        }
    /** Uploads go over Cronet once [CronetHelper] has found it. */
    var cronet = false

    private val headers = ConcurrentHashMap<String, String>()
    private val network = Executors.newSingleThreadExecutor()
    private var preloadHost: String? = null
    /**
     * Volatile because client() creates it with double-checked locking.
     */
    @Volatile
    private var client: OkHttpClient? = null
    @Volatile
    private var api: GuruApi? = null

    /** A header sent with every upload; null or empty: none. */
    fun addHeaderParam(key: String, value: String?) {
        // Headers are read for each request, so one added later still goes out with later uploads.
        if (!value.isNullOrEmpty()) headers[key] = value
    }

    /** [host] is resolved ahead of the first upload, off the caller's thread, once the upload client exists. */
    fun preloadDns(host: String?) {
        preloadHost = host?.takeIf { it.isNotBlank() }
    }

    /** The upload repository, at [baseUri]; null: the stored base URL, else the default. */
    fun provideGuruRepository(context: Context, baseUri: Uri?): GuruRepository {
        val stored = PreferencesManager.getInstance(context).uploadEventBaseUrl
        // An empty stored URL counts as none.
        updateAnalyticsBaseUrl(context, baseUri?.toString() ?: stored?.ifEmpty { null } ?: DEFAULT_BASE_URL)
        // The client already exists at this point, built just above; a failed lookup is ignored.
        preloadHost?.let { host -> network.execute { runCatching { client(context).dns.lookup(host) } } }
        return GuruRepository()
    }

    /** Points the uploads at [baseUrl] (it ends with `/`). */
    fun updateAnalyticsBaseUrl(context: Context, baseUrl: String) {
        // Retrofit rejects a base URL that does not end in "/" with IllegalArgumentException.
        api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client(context))
            .build()
            .create(GuruApi::class.java)
    }

    /**
     * Throws IllegalStateException until provideGuruRepository or updateAnalyticsBaseUrl has run.
     */
    fun api(): GuruApi = checkNotNull(api) { "no upload base URL yet" }

    /** The DNS-over-HTTPS API that [CustomDns] asks; its client resolves with the system's DNS. */
    fun createGoogleDnsApi(context: Context): GoogleDnsApi = GoogleDnsApi.Creator.newInstance(
        Retrofit.Builder()
            .baseUrl("https://dns.google.com/")
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .build()
    )

    /**
     * Built only once: dnsMode, debug and uploadIpAddress are read at this point, so later changes
     * never reach the client.
     */
    private fun client(context: Context): OkHttpClient = client ?: synchronized(this) {
        client ?: OkHttpClient.Builder()
            .dns(
                when (dnsMode) {
                    1 -> CustomDns(context.applicationContext, uploadIpAddress)
                    2 -> GoogleDns()
                    else -> Dns.SYSTEM
                }
            )
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().apply { headers.forEach { (k, v) -> header(k, v) } }.build())
            }
            .apply {
                // Added after the header interceptor, so the logged request includes the added
                // headers.
                if (debug) {
                    addInterceptor(LoggingInterceptor.Builder().setLevel(Level.BASIC).log(Platform.INFO).build())
                }
            }
            .addInterceptor { chain ->
                CronetHelper.interceptor?.takeIf { cronet }?.intercept(chain) ?: chain.proceed(chain.request())
            }
            .build()
            .also { client = it }
    }
}
