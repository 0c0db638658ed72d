package guru.core.analytics.data.api.dns

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit interface for Google's DNS-over-HTTPS resolve endpoint, which sends the host as the
 * name query parameter.
 */
interface GoogleDnsApi {
    @GET("resolve")
    suspend fun ip(@Query("name") host: String): IpResponse

    object Creator {
        fun newInstance(retrofit: Retrofit): GoogleDnsApi = retrofit.create(GoogleDnsApi::class.java)
    }
}
