/*
 * Resolves host names for OkHttp by trying, in order, the system resolver, Google's DNS-over-HTTPS
 * API, a list of fixed addresses plus addresses saved from earlier lookups, and a final step that
 * throws. Each successful system or Google lookup stores its address strings in a per-host map,
 * which is persisted as JSON through PreferencesManager so that later lookups can fall back to it
 * when both resolvers fail. Every successful result is recorded in GuruAnalyticsAudit and logged
 * through EventHandler.
 */
package guru.core.analytics.data.api.dns

import android.content.Context
import com.google.gson.reflect.TypeToken
import guru.core.analytics.data.api.ServiceLocator
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.GsonUtil
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.Dns

internal class CustomDns(
    private val context: Context,
    private val uploadIpAddress: List<String>? = null
) : Dns {

    /**
     * Created on first use by provideGoogleDnsApi and then reused; volatile so OkHttp's resolver
     * threads see the stored client.
     */
    @Volatile
    private var googleDnsApi: GoogleDnsApi? = null

    /**
     * Loaded once from the saved JSON. A blank value, a parse error or a non-mutable result falls
     * back to an empty map, so a bad saved value never blocks lookups.
     */
    private val cachedHostAddress: MutableMap<String, List<String>> by lazy {
        PreferencesManager.getInstance(context).hostAddressJson?.takeIf { it.isNotBlank() }?.let {
            runCatching {
                val mapType =
                    object : TypeToken<Map<String, List<String>>>() {}.type
                GsonUtil.gson.fromJson<Map<String, List<String>>>(it, mapType) as? MutableMap<String, List<String>>
            }.getOrNull()
        } ?: mutableMapOf()
    }

    private fun cacheHostAddress(host: String, addressList: List<String?>) {
        // Null addresses are dropped, and an empty list returns without touching the cache.
        addressList.filterNotNull().ifEmpty { return }.let {
            try {
                // OkHttp resolves on several threads at once, so the map is written and saved
                // under its own lock.
                synchronized(cachedHostAddress) {
                    // The lists are sorted before comparing, so a reordered answer is not a
                    // change. For example, ["b","a"] against a stored ["a","b"] skips the write,
                    // and preferences are rewritten only when the addresses differ.
                    if (it.sorted() != cachedHostAddress[host]?.sorted()) {
                        cachedHostAddress[host] = it
                        PreferencesManager.getInstance(context).hostAddressJson =
                            GsonUtil.gson.toJson(cachedHostAddress)
                    }
                }
            } catch (e: Exception) {
                // Cache failures are reported but swallowed, so the lookup that triggered them
                // still returns its result.
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS_CACHE, e.message)
            }
        }
    }

    private fun convert(ipv4String: String): InetAddress? {
        return runCatching {
            InetAddress.getByAddress(ipv4String.split(".").map { s -> s.toInt().toByte() }
                .toByteArray())
        }.getOrNull()
    }

    private fun lookupByCacheAndRemote(host: String): MutableList<InetAddress> {
        // Fixed addresses go first, then any cached ones for this host. Strings that don't parse
        // are skipped, and if none remain the lookup fails.
        val ipToTry = uploadIpAddress?.toMutableList() ?: mutableListOf()
        cachedHostAddress[host]?.let { ipToTry.addAll(it) }
        if (ipToTry.isNotEmpty()) {
            ipToTry.mapNotNull { convert(it) }
                .ifEmpty { null }?.let { return it.toMutableList() }
        }
        throw UnknownHostException("Broken cache dns lookup of $host")
    }

    private fun lookupByGoogleDns(host: String): MutableList<InetAddress> {
        val api = provideGoogleDnsApi(context)
        // runBlocking bridges the suspend API call into OkHttp's synchronous lookup. Type 1 keeps
        // only A (IPv4) records.
        runBlocking {
            api.ip(host).answer?.filter {
                it.type == 1
            }?.mapNotNull {
                it.data
            }
        }?.let { ipToTry ->
            if (ipToTry.isNotEmpty()) {
                // The raw strings are cached before conversion so that the cache path can reuse
                // them later.
                cacheHostAddress(host, ipToTry)
                ipToTry.mapNotNull { convert(it) }
                    .ifEmpty { null }?.let { return it.toMutableList() }
            }
        }
        throw UnknownHostException("Broken Google dns lookup of $host")
    }

    private fun lookupByRemoteConfig(host: String): MutableList<InetAddress> {
        throw UnknownHostException("Broken remote config lookup of $host")
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Each recoverCatching step moves on only for UnknownHostException. Any other failure is
        // rethrown and passes unchanged through the remaining steps to getOrThrow.
        return Dns.SYSTEM.runCatching {
            val ips = lookup(hostname)
            // System results are cached as well, stored as their host address strings.
            cacheHostAddress(hostname, ips.map { it.hostAddress })
            ips
        }.recoverCatching {
            if (it is UnknownHostException) {
                lookupByGoogleDns(hostname)
            } else throw it
        }.recoverCatching {
            if (it is UnknownHostException) {
                lookupByCacheAndRemote(hostname)
            } else throw it
        }.recoverCatching {
            if (it is UnknownHostException) {
                // Reaching this point means the system, Google and cache lookups all failed, so
                // ERROR_DNS is reported before the last step.
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_DNS, it.message)
                lookupByRemoteConfig(hostname)
            } else throw it
        }.getOrThrow().also {
            // Only a successful result reaches this block. It stores the address list in the audit
            // and logs it.
            GuruAnalyticsAudit.serverIp = it.toString()
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.EVENT_LOOKUP, "[Custom]:$it")
        }
    }

    /**
     * Synchronized on this instance so that concurrent lookups create the ServiceLocator client at
     * most once.
     */
    fun provideGoogleDnsApi(context: Context): GoogleDnsApi =
        synchronized(this) {
            googleDnsApi ?: ServiceLocator.createGoogleDnsApi(context).apply { googleDnsApi = this }
        }
}
