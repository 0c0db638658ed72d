package guru.core.analytics.data.api.dns

/** One record of a DNS-over-HTTPS answer: [type] 1 is an A record, [data] its IPv4 address. */
data class Answer(val type: Int, val data: String?)
