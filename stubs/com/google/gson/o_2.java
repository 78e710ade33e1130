// Stand-in for Gson's JsonElement (com.google.gson), under its obfuscated name. One class holds every kind of JSON
// value: null, Boolean, Number, String, a List of elements (array) or a Map of names to elements (object).
package com.google.gson;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One final class holds every kind of value, whereas Gson splits JsonElement into JsonNull,
 * JsonPrimitive, JsonArray and JsonObject subclasses.
 */
public final class o_2 {
    public static final o_2 NULL = new o_2(null);

    public final Object value;

    public o_2(Object value) {
        this.value = value;
    }

    public boolean isJsonNull() {
        return value == null;
    }

    public boolean isJsonArray() {
        return value instanceof List;
    }

    public boolean isJsonObject() {
        return value instanceof Map;
    }

    public boolean isJsonPrimitive() {
        return value != null && !isJsonArray() && !isJsonObject();
    }

    @Override
    public boolean equals(Object other) {
        // Equality here is plain Objects.equals on the held values, so Integer 1 and Long 1
        // differ, while Gson's JsonPrimitive counts integral numbers of equal value as equal.
        return other instanceof o_2 && java.util.Objects.equals(value, ((o_2) other).value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(value);
    }

    /** The element as compact JSON text. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    private void write(StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String) {
            out.append(JSONObject.quote((String) value));
        } else if (value instanceof List) {
            out.append('[');
            List<?> items = (List<?>) value;
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                ((o_2) items.get(i)).write(out);
            }
            out.append(']');
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                out.append(JSONObject.quote((String) entry.getKey())).append(':');
                ((o_2) entry.getValue()).write(out);
            }
            out.append('}');
        } else {
            out.append(value);
        }
    }
}
