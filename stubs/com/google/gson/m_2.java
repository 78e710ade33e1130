// Stand-in for Gson's JsonDeserializationContext (com.google.gson), under its obfuscated names.
package com.google.gson;

public interface m_2 {
    /** deserialize: the object of the given class that a JSON tree describes. */
    Object D(o_2 json, Class type);
}
