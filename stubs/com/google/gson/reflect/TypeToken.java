// Stand-in for Gson's TypeToken (com.google.gson.reflect): the type a JSON tree is read into.
package com.google.gson.reflect;

import java.lang.reflect.Type;

public final class TypeToken {
    public final Type type;
    public final Class rawType;

    public TypeToken(Class type) {
        this.type = type;
        this.rawType = type;
    }
}
