// Stand-in for PostHog's PostHogApi (com.posthog.internal): posts event batches to <host>/batch.
package analytics

import com.posthog.PostHogEvent
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

fun interface EventApi {
    fun send(events: List<PostHogEvent>)
}

/**
 * Sends a batch as {"api_key": ..., "batch": [...]} to the configured host. A status outside 2xx
 * throws ApiException; network failures throw their IOException.
 */
class BatchApi(private val config: AnalyticsConfig) : EventApi {
    override fun send(events: List<PostHogEvent>) {
        val batch = JSONArray()
        for (event in events) batch.put(config.serializer().delegate.write(event))
        val body = JSONObject().put("api_key", config.apiKey).put("batch", batch).toString()
        val connection = URL(config.host.trimEnd('/') + "/batch").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code !in 200..299) throw ApiException(code, connection.responseMessage ?: "HTTP $code")
        } finally {
            connection.disconnect()
        }
    }
}
