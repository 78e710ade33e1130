// Stand-in for Gson's JsonSerializationContext (com.google.gson), under its obfuscated names.
package com.google.gson;

public interface u_2 {
    /** serialize: the JSON tree of an object. */
    o_2 X(Object src);
}
