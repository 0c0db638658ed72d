/*
 * Gson model of the resolve reply. answer stays null when the JSON has no Answer field.
 */
package guru.core.analytics.data.api.dns

import com.google.gson.annotations.SerializedName

data class IpResponse(
    @SerializedName("Answer")
    val answer: List<Answer>? = null
)
