/*
 * Resolves a host through Google's DNS-over-HTTPS endpoint and returns its IPv4 addresses, for use
 * as an OkHttp Dns. The logging interceptor, the HTTP client and the Retrofit API are each built
 * lazily on the first lookup and then reused. This resolver has no cache and no fallback, so any
 * failure ends in an exception.
 */
package guru.core.analytics.data.api.dns

import guru.core.analytics.data.api.logging.Level
import guru.core.analytics.data.api.logging.LoggingInterceptor
import guru.core.analytics.utils.GsonUtil
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * An OkHttp Dns that queries dns over HTTPS from Google
 */
internal class GoogleDns : Dns {

    private val loggingInterceptor: LoggingInterceptor by lazy {
        LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("DnsRequest")
            .response("DnsResponse")
            .build()
    }

    /**
     * The 90-second limits apply to connecting, reading and writing for the DoH request itself.
     */
    private val googleDnsOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val googleDnsApi: GoogleDnsApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
            .baseUrl("https://dns.google.com/")
            .client(googleDnsOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .build()
            .run {
                GoogleDnsApi.Creator.newInstance(this)
            }
    }

    private fun convert(ipv4String: String): InetAddress? {
        return runCatching {
            InetAddress.getByAddress(ipv4String.split(".").map { s -> s.toInt().toByte() }
                .toByteArray())
        }.getOrNull()
    }

    /**
     * Blocks the calling thread on the suspend call and keeps only type 1 (A) answers. A missing
     * or empty answer list, or one with no parsable address, becomes UnknownHostException.
     * Exceptions from the HTTP call itself propagate unchanged.
     */
    override fun lookup(hostname: String): MutableList<InetAddress> =
        runBlocking {
            googleDnsApi.ip(hostname).answer?.filter {
                it.type == 1
            }?.mapNotNull {
                it.data
            }
        }.let { ipToTry ->
            if (!ipToTry.isNullOrEmpty())
                ipToTry.mapNotNull { convert(it) }.ifEmpty { null }?.toMutableList()
            else null
        } ?: throw UnknownHostException("Broken Google dns lookup of $hostname")
}
