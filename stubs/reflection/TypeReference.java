// Stand-in for Gson's TypeToken (com.google.gson.reflect): the type a JSON tree is read into.
package reflection;

import java.lang.reflect.Type;

public final class TypeReference {
    public final Type type;
    public final Class rawType;

    public TypeReference(Class type) {
        this.type = type;
        this.rawType = type;
    }
}
