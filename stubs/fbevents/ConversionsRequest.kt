// Stand-in for the app-events SDK's GraphRequest, as far as the Conversions API transform reads it.
package fbevents

import org.json.JSONObject

/**
 * An app-events request: [graphPath] such as "<appId>/activities" and its [parameters]. The custom
 * events (a JSON array string) are given on their own or as the "custom_events" parameter; without any
 * they are "", never null.
 */
class ConversionsRequest(
    val graphPath: String?,
    val parameters: JSONObject?,
    private val customEventsJson: String? = null
) {
    val customEvents: Any
        get() = customEventsJson ?: parameters?.optString("custom_events") ?: ""

    override fun toString(): String = "{ConversionsRequest: graphPath: $graphPath, parameters: $parameters}"
}
