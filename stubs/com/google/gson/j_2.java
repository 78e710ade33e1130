// Stand-in for Gson (com.google.gson), under its obfuscated name: turns objects into JSON trees and back, by their
// fields as Gson's reflective adapter does (static, transient and synthetic fields are left out, nulls are dropped).
package com.google.gson;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import com.google.gson.reflect.TypeToken;

public final class j_2 {
    /** toJsonTree under its obfuscated name. */
    public o_2 j(Object src) {
        if (src == null) {
            return o_2.NULL;
        }
        if (src instanceof o_2) {
            return (o_2) src;
        }
        // Numbers go into the tree as they are, NaN and infinities included, whereas Gson by
        // default throws IllegalArgumentException for those.
        if (src instanceof String || src instanceof Boolean || src instanceof Number) {
            return new o_2(src);
        }
        if (src instanceof Character) {
            return new o_2(src.toString());
        }
        if (src instanceof Enum) {
            return new o_2(((Enum<?>) src).name());
        }
        if (src.getClass().isArray()) {
            List<o_2> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(src); i++) {
                items.add(j(Array.get(src, i)));
            }
            return new o_2(items);
        }
        if (src instanceof Iterable) {
            List<o_2> items = new ArrayList<>();
            for (Object item : (Iterable<?>) src) {
                items.add(j(item));
            }
            return new o_2(items);
        }
        Map<String, o_2> members = new LinkedHashMap<>();
        if (src instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) src).entrySet()) {
                if (entry.getValue() != null) {
                    members.put(String.valueOf(entry.getKey()), j(entry.getValue()));
                }
            }
            return new o_2(members);
        }
        try {
            for (Field field : fieldsOf(src.getClass())) {
                Object value = field.get(src);
                if (value != null) {
                    members.put(field.getName(), j(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new o_2(members);
    }

    /** fromJson(JsonElement, TypeToken) under its obfuscated name; a null tree gives null. */
    public Object b(o_2 json, TypeToken type) {
        return read(json, type.type);
    }

    private Object read(o_2 json, Type type) {
        Class<?> raw = rawType(type);
        if (raw == o_2.class) {
            return json;
        }
        if (json == null || json.isJsonNull()) {
            return null;
        }
        Object value = json.value;
        if (raw == Object.class) {
            return natural(json);
        }
        if (raw == String.class) {
            expect(json.isJsonPrimitive(), json, raw);
            return value.toString();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            expect(json.isJsonPrimitive(), json, raw);
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        if (raw == char.class || raw == Character.class) {
            String text = value.toString();
            expect(json.isJsonPrimitive() && text.length() == 1, json, raw);
            return text.charAt(0);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            expect(json.isJsonPrimitive(), json, raw);
            return number(value, raw);
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value.toString())) {
                    return constant;
                }
            }
            return null;
        }
        if (raw.isArray()) {
            expect(json.isJsonArray(), json, raw);
            Type component = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
            List<?> items = (List<?>) value;
            Object array = Array.newInstance(rawType(component), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, read((o_2) items.get(i), component));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            expect(json.isJsonArray(), json, raw);
            Collection<Object> collection = newCollection(raw);
            for (Object item : (List<?>) value) {
                collection.add(read((o_2) item, typeArgument(type, 0)));
            }
            return collection;
        }
        if (Map.class.isAssignableFrom(raw)) {
            expect(json.isJsonObject(), json, raw);
            Map<Object, Object> map = newMap(raw);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(read(new o_2(entry.getKey()), typeArgument(type, 0)), read((o_2) entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        expect(json.isJsonObject(), json, raw);
        Object instance = construct(raw);
        Map<?, ?> members = (Map<?, ?>) value;
        try {
            for (Field field : fieldsOf(raw)) {
                o_2 member = (o_2) members.get(field.getName());
                if (member == null) {
                    continue;
                }
                // A field typed by a type variable is read untyped through natural: a field T in
                // Box<T>, read as Box<String>, gets a JSON number as a Double here, whereas Gson
                // resolves T to String.
                Object fieldValue = read(member, field.getGenericType());
                // As in Gson, a JSON null leaves a primitive field at its default.
                if (fieldValue != null || !field.getType().isPrimitive()) {
                    field.set(instance, fieldValue);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return instance;
    }

    /**
     * Mismatches surface here as IllegalStateException; Gson's fromJson wraps them in
     * JsonSyntaxException.
     */
    private static void expect(boolean matches, o_2 json, Class<?> raw) {
        if (!matches) {
            throw new IllegalStateException("Expected " + raw.getSimpleName() + " but was " + json);
        }
    }

    /** Integral types take only whole numbers, as in Gson. */
    private static Object number(Object value, Class<?> raw) {
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Expected a number but was " + value, e);
        }
        try {
            if (raw == int.class || raw == Integer.class) {
                return decimal.intValueExact();
            }
            if (raw == long.class || raw == Long.class) {
                return decimal.longValueExact();
            }
            if (raw == short.class || raw == Short.class) {
                return decimal.shortValueExact();
            }
            if (raw == byte.class || raw == Byte.class) {
                return decimal.byteValueExact();
            }
            if (raw == BigInteger.class) {
                return decimal.toBigIntegerExact();
            }
        } catch (ArithmeticException e) {
            throw new IllegalStateException("Expected " + raw.getSimpleName() + " but was " + value, e);
        }
        if (raw == float.class || raw == Float.class) {
            return decimal.floatValue();
        }
        if (raw == BigDecimal.class) {
            return decimal;
        }
        return decimal.doubleValue();
    }

    /** Untyped values come back as Gson gives them: lists, maps, strings, booleans and doubles. */
    private static Object natural(o_2 json) {
        Object value = json.value;
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(natural((o_2) item));
            }
            return items;
        }
        if (value instanceof Map) {
            Map<String, Object> members = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                members.put((String) entry.getKey(), natural((o_2) entry.getValue()));
            }
            return members;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof WildcardType) {
            return rawType(((WildcardType) type).getUpperBounds()[0]);
        }
        // A type variable is read as its erasure.
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        // A raw Map's keys are names.
        return index == 0 && Map.class.isAssignableFrom(rawType(type)) ? String.class : Object.class;
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> raw) {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            return (Collection<Object>) construct(raw);
        }
        if (SortedSet.class.isAssignableFrom(raw)) {
            return new TreeSet<>();
        }
        if (Set.class.isAssignableFrom(raw)) {
            return new LinkedHashSet<>();
        }
        if (Queue.class.isAssignableFrom(raw)) {
            return new ArrayDeque<>();
        }
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> newMap(Class<?> raw) {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            return (Map<Object, Object>) construct(raw);
        }
        // A ConcurrentMap interface also gets a LinkedHashMap here, where Gson makes a
        // ConcurrentHashMap, and a ConcurrentSkipListMap for ConcurrentNavigableMap.
        return SortedMap.class.isAssignableFrom(raw) ? new TreeMap<>() : new LinkedHashMap<>();
    }

    /** The no-argument constructor when there is one, else an instance made without a constructor, as Gson does. */
    private static Object construct(Class<?> raw) {
        if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            throw new IllegalStateException("Unable to create instance of " + raw.getName());
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), raw);
            } catch (ReflectiveOperationException inner) {
                throw new IllegalStateException("Unable to create instance of " + raw.getName(), inner);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create instance of " + raw.getName(), e);
        }
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // A field name repeated in a superclass is not rejected: when writing, the superclass
        // value replaces the subclass's under the shared name, whereas Gson throws
        // IllegalArgumentException for a class that declares multiple JSON fields of one name.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
