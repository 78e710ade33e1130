// Stand-in for a reflection helper of the analytics SDK (an invented package): what a field holds.
package reflection;

import java.lang.reflect.Field;

public final class FieldInspector {
    private FieldInspector() {
    }

    /** The declared type of the field, the step of a field walk that looks for a field by its type. */
    public static Object inspect(Field field) {
        return field.getType();
    }
}
