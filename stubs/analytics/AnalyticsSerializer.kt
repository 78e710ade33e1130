// Stand-in for PostHog's PostHogSerializer (com.posthog.internal): events to and from JSON, through org.json.
package analytics

import com.posthog.PostHogEvent
import java.io.Reader
import java.lang.reflect.Type
import java.time.Instant
import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsSerializer {
    @JvmField val delegate = EventJson()

    /**
     * Reads and writes PostHogEvent as the JSON the batch endpoint takes: event, distinct_id,
     * properties, timestamp (ISO-8601) and uuid.
     */
    class EventJson {
        /** Null for an empty or "null" document; JSONException for malformed JSON or a missing event name. */
        fun read(reader: Reader, type: Type): Any? {
            require(type == PostHogEvent::class.java) { "only PostHogEvent can be read, not $type" }
            val text = reader.readText().trim()
            if (text.isEmpty() || text == "null") return null
            val json = JSONObject(text)
            val properties = json.optJSONObject("properties")?.let { toMap(it) }
            return PostHogEvent(
                json.getString("event"),
                json.optString("distinct_id", ""),
                properties,
                json.optString("timestamp").takeIf { it.isNotEmpty() }?.let { Date.from(Instant.parse(it)) } ?: Date(),
                json.optString("uuid").takeIf { it.isNotEmpty() }?.let { UUID.fromString(it) } ?: UUID.randomUUID(),
                null, null, null, null
            )
        }

        fun write(event: PostHogEvent): JSONObject {
            val json = JSONObject()
            json.put("event", event.event)
            json.put("distinct_id", event.distinctId)
            json.put("properties", JSONObject(event.properties ?: emptyMap<String, Any>()))
            json.put("timestamp", event.timestamp.toInstant().toString())
            json.put("uuid", event.uuid.toString())
            return json
        }

        private fun toMap(json: JSONObject): MutableMap<String, Any> {
            val map = LinkedHashMap<String, Any>()
            for (key in json.keys()) {
                map[key] = toValue(json.get(key)) ?: continue
            }
            return map
        }

        private fun toValue(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> (0 until value.length()).mapNotNull { toValue(value.get(it)) }
            else -> value
        }
    }
}
