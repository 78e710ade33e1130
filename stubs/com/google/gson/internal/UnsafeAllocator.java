// Stand-in for Gson's UnsafeAllocator (com.google.gson.internal): makes an instance without running a constructor.
package com.google.gson.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Uses only sun.misc.Unsafe, unlike Gson, which falls back to ObjectInputStream and
 * ObjectStreamClass methods where Unsafe is missing.
 */
public abstract class UnsafeAllocator {
    public static final UnsafeAllocator INSTANCE = create();

    public abstract <T> T newInstance(Class<T> c) throws Exception;

    private static UnsafeAllocator create() {
        return new UnsafeAllocator() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T newInstance(Class<T> c) throws Exception {
                if (c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    throw new UnsupportedOperationException("Cannot allocate " + c.getName());
                }
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
                return (T) allocate.invoke(theUnsafe.get(null), c);
            }
        };
    }
}
