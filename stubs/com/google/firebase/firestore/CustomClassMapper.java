// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
// Maps objects to and from document data the way Firestore's CustomClassMapper does: a class is read
// through its public getters and public fields, and written back through setters or fields of those
// properties after its no-argument constructor; whole numbers are stored as Long, others as Double.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class CustomClassMapper {
    private CustomClassMapper() {
    }

    // ---- objects to document data ----

    static Map<String, Object> serializeToMap(Object object) {
        Object value = serialize(object);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + (object == null ? "null" : object.getClass().getName()));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

    /**
     * Firestore's mapper stops at a nesting depth of 500 with an error about a likely object
     * cycle. This recursion has no depth limit, so a cyclic object ends in StackOverflowError
     * instead.
     */
    static Object serialize(Object o) {
        // Firestore's mapper also passes Timestamp, GeoPoint, Blob and FieldValue through
        // unchanged. This stub does not recognise them, so they fall through to serializeBean and
        // are stored as maps of their getters.
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Date
                || o instanceof DocumentReference) {
            return o;
        }
        // Short and Byte are accepted here and widened to Long. Firestore's mapper accepts only
        // Integer, Long, Float and Double and rejects every other Number type with the message
        // below.
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Float || o instanceof Double) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number) {
            throw new IllegalArgumentException("Numbers of type " + o.getClass().getSimpleName() + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) {
            throw new IllegalArgumentException("Characters are not supported, please use Strings");
        }
        if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        }
        if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) o) {
                result.add(serialize(item));
            }
            return result;
        }
        if (o.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Class) {
            throw new IllegalArgumentException("Converting to Class is not supported");
        }
        return serializeBean(o);
    }

    private static Map<String, Object> serializeBean(Object bean) {
        Map<String, Object> result = new HashMap<>();
        for (Field field : bean.getClass().getFields()) {
            if (isProperty(field)) {
                try {
                    result.put(field.getName(), serialize(field.get(bean)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            if (isGetter(method)) {
                try {
                    result.put(propertyName(method), serialize(method.invoke(bean)));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // A class with no public getters or fields gives an empty map here, while Firestore throws
        // "No properties to serialize found on class" for it.
        return result;
    }

    private static boolean isProperty(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.getDeclaringClass().equals(Object.class);
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        if (!name.startsWith("get") && !name.startsWith("is")) {
            return false;
        }
        if (name.equals("getClass") || method.getDeclaringClass().equals(Object.class)) {
            return false;
        }
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType().equals(Void.TYPE)) {
            return false;
        }
        return !method.isBridge() && !method.isSynthetic();
    }

    private static boolean isSetter(Method method) {
        return method.getName().startsWith("set") && !method.getDeclaringClass().equals(Object.class)
                && !Modifier.isStatic(method.getModifiers()) && method.getReturnType().equals(Void.TYPE)
                && method.getParameterTypes().length == 1 && !method.isBridge() && !method.isSynthetic();
    }

    /** getNoteId / setNoteId / isStrike -> noteId / strike (leading capitals lowered, as Firestore does). */
    private static String propertyName(Method method) {
        String name = method.getName();
        String prefix = name.startsWith("is") ? "is" : name.substring(0, 3);
        char[] chars = name.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- document data to objects ----

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        return type.cast(convert(data, type));
    }

    private static Object convert(Object o, Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            if (o == null) {
                return null;
            }
            if (List.class.isAssignableFrom(raw) || Collection.class.equals(raw)) {
                if (!(o instanceof List)) {
                    throw new RuntimeException("Expected a List while deserializing, but got a " + o.getClass());
                }
                Type itemType = parameterized.getActualTypeArguments()[0];
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) o) {
                    result.add(convert(item, itemType));
                }
                return result;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(o instanceof Map)) {
                    throw new RuntimeException("Expected a Map while deserializing, but got a " + o.getClass());
                }
                Type valueType = parameterized.getActualTypeArguments()[1];
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    result.put((String) entry.getKey(), convert(entry.getValue(), valueType));
                }
                return result;
            }
            return convert(o, raw);
        }
        if (!(type instanceof Class)) {
            return copyValue(o);
        }
        Class<?> cls = (Class<?>) type;
        if (o == null) {
            return null;
        }
        if (cls.equals(Object.class)) {
            return copyValue(o);
        }
        if (cls.equals(String.class)) {
            if (!(o instanceof String)) {
                throw failed(o, "String");
            }
            return o;
        }
        if (cls.equals(Integer.class) || cls.equals(int.class)) {
            if (o instanceof Long || o instanceof Double) {
                double value = ((Number) o).doubleValue();
                if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                    throw new RuntimeException("Numeric value out of 32-bit integer range: " + value
                            + ". Did you mean to use a long or double instead of an int?");
                }
                return ((Number) o).intValue();
            }
            throw failed(o, "int");
        }
        if (cls.equals(Long.class) || cls.equals(long.class)) {
            if (o instanceof Long || o instanceof Double) {
                return ((Number) o).longValue();
            }
            throw failed(o, "long");
        }
        if (cls.equals(Double.class) || cls.equals(double.class)) {
            if (o instanceof Long || o instanceof Double) {
                return ((Number) o).doubleValue();
            }
            throw failed(o, "double");
        }
        if (cls.equals(Float.class) || cls.equals(float.class)) {
            if (o instanceof Long || o instanceof Double) {
                return ((Number) o).floatValue();
            }
            throw failed(o, "float");
        }
        if (cls.equals(Boolean.class) || cls.equals(boolean.class)) {
            if (!(o instanceof Boolean)) {
                throw failed(o, "boolean");
            }
            return o;
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls.equals(Character.class)) {
            throw new RuntimeException("Deserializing values to " + cls.getSimpleName() + " is not supported");
        }
        if (cls.isEnum()) {
            if (!(o instanceof String)) {
                throw failed(o, cls.getName());
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object constant = Enum.valueOf((Class<? extends Enum>) cls, (String) o);
            return constant;
        }
        if (cls.isInstance(o) && (o instanceof Date || o instanceof DocumentReference)) {
            return o;
        }
        if (List.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
            if (!cls.isInstance(o)) {
                throw failed(o, cls.getName());
            }
            return copyValue(o);
        }
        if (cls.isArray()) {
            throw new RuntimeException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (!(o instanceof Map)) {
            throw failed(o, cls.getName());
        }
        return toBean(asMap(o), cls);
    }

    private static RuntimeException failed(Object o, String target) {
        return new RuntimeException("Failed to convert value of type " + o.getClass().getName() + " to " + target);
    }

    private static Object toBean(Map<String, Object> data, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + cls.getName()
                    + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // the properties: names of public getters and public fields
        Map<String, String> properties = new HashMap<>();
        for (Method method : cls.getMethods()) {
            if (isGetter(method)) {
                String name = propertyName(method);
                properties.put(name.toLowerCase(Locale.US), name);
            }
        }
        for (Field field : cls.getFields()) {
            if (isProperty(field)) {
                properties.put(field.getName().toLowerCase(Locale.US), field.getName());
            }
        }
        // setters and fields of any visibility for those properties, nearest class first
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> c = cls; c != null && !c.equals(Object.class); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (isSetter(method)) {
                    String name = propertyName(method);
                    if (properties.containsKey(name.toLowerCase(Locale.US)) && !setters.containsKey(name)) {
                        method.setAccessible(true);
                        setters.put(name, method);
                    }
                }
            }
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                if (isProperty(field) && properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)) {
                    field.setAccessible(true);
                    fields.put(name, field);
                }
            }
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            try {
                Method setter = setters.get(name);
                if (setter != null) {
                    Type paramType = setter.getGenericParameterTypes()[0];
                    if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                        continue;
                    }
                    setter.invoke(bean, convert(value, paramType));
                    continue;
                }
                Field field = fields.get(name);
                if (field != null) {
                    if (value == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.set(bean, convert(value, field.getGenericType()));
                }
                // no setter or field for this name: ignored, as Firestore does (it logs a warning)
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return bean;
    }

    // ---- values ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        return asMap(copyValue(map));
    }

    static Object copyValue(Object o) {
        if (o instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<String, Object> entry : asMap(o).entrySet()) {
                copy.put(entry.getKey(), copyValue(entry.getValue()));
            }
            return copy;
        }
        if (o instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) o) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        if (o instanceof Date) {
            return new Date(((Date) o).getTime());
        }
        return o;
    }

    /** Reads a (dotted) field path; null when absent. */
    static Object getField(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.", -1)) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = asMap(current).get(segment);
        }
        return current;
    }

    static boolean hasField(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.", -1)) {
            if (!(current instanceof Map) || !asMap(current).containsKey(segment)) {
                return false;
            }
            current = asMap(current).get(segment);
        }
        return true;
    }

    /** Writes a (dotted) field path, creating nested maps as needed. */
    static void setField(Map<String, Object> data, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.", -1);
        Map<String, Object> current = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = current.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                current.put(segments[i], next);
            }
            current = asMap(next);
        }
        current.put(segments[segments.length - 1], value);
    }

    /** Firestore's value order: null, booleans, numbers, dates, strings, references, lists, maps. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        switch (rankA) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // Through Double.compare, NaN sorts above every other number, whereas Firestore
                // orders NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                // String.compareTo orders by UTF-16 code units, while Firestore orders strings by
                // their UTF-8 bytes, so characters outside the Basic Multilingual Plane can sort
                // differently here.
                return ((String) a).compareTo((String) b);
            case 5:
                return comparePaths(((DocumentReference) a).getPath(), ((DocumentReference) b).getPath());
            case 6: {
                List<?> listA = (List<?>) a;
                List<?> listB = (List<?>) b;
                for (int i = 0; i < listA.size() && i < listB.size(); i++) {
                    int c = compareValues(listA.get(i), listB.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            }
            case 7: {
                Iterator<Map.Entry<String, Object>> itA = new TreeMap<>(asMap(a)).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> itB = new TreeMap<>(asMap(b)).entrySet().iterator();
                while (itA.hasNext() && itB.hasNext()) {
                    Map.Entry<String, Object> ea = itA.next();
                    Map.Entry<String, Object> eb = itB.next();
                    int c = ea.getKey().compareTo(eb.getKey());
                    if (c == 0) {
                        c = compareValues(ea.getValue(), eb.getValue());
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return Boolean.compare(itA.hasNext(), itB.hasNext());
            }
            default:
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static int rank(Object o) {
        if (o == null) {
            return 0;
        } else if (o instanceof Boolean) {
            return 1;
        } else if (o instanceof Number) {
            return 2;
        } else if (o instanceof Date) {
            return 3;
        } else if (o instanceof String) {
            return 4;
        } else if (o instanceof DocumentReference) {
            return 5;
        } else if (o instanceof List) {
            return 6;
        } else if (o instanceof Map) {
            return 7;
        }
        return 8;
    }

    /** Compares two slash-separated paths segment by segment. */
    static int comparePaths(String a, String b) {
        String[] sa = a.split("/");
        String[] sb = b.split("/");
        for (int i = 0; i < sa.length && i < sb.length; i++) {
            int c = sa[i].compareTo(sb[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(sa.length, sb.length);
    }
}
