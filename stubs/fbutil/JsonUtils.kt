// Stand-in for the app-events SDK's JSON utilities: JSONObject to map and JSONArray to strings.
package fbutil

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /** Nested objects become maps; JSON nulls are left out, so every value is non-null. */
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for (key in json.keys()) {
            val value = json.get(key)
            if (value == JSONObject.NULL) continue
            map[key] = if (value is JSONObject) toMap(value) else value
        }
        return map
    }

    /** Each element as a string; an object or array element gives its JSON text. */
    @JvmStatic
    fun toStringList(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }
}
