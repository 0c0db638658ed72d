package guru.core.analytics.data.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The collector's upload endpoint, under the base URL given at initialize. */
internal interface GuruApi {
    /** [events]: a JSON array of the stored events' JSON. */
    @POST("event")
    fun upload(@Body events: RequestBody): Call<ResponseBody>
}
