// Stand-in for Gson's ReflectionHelper under its obfuscated name (p5.c_2): constructorToString.
package p5;

import java.lang.reflect.Constructor;

public final class c_2 {
    private c_2() {
    }

    /** The declaring class and parameter types, for example "com.example.Foo(int, java.lang.String)". */
    public static String b(Constructor<?> constructor) {
        StringBuilder text = new StringBuilder(constructor.getDeclaringClass().getName()).append('(');
        Class<?>[] parameters = constructor.getParameterTypes();
        for (int n = 0; n < parameters.length; n++) {
            if (n > 0) text.append(", ");
            text.append(parameters[n].getTypeName());
        }
        return text.append(')').toString();
    }
}
