// Stand-in for Firebase Firestore, which no registry serves: maps objects to stored documents and back.
package com.google.firebase.firestore;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored values are null, String, Boolean, Long, Double, Date, List and Map<String, Object>;
 * everything else is turned into one of those on the way in.
 */
final class ObjectMapping {
  private static final int MAX_DEPTH = 500;

  private ObjectMapping() {
  }

  // ---- object -> stored ----

  /** The document a set() stores for the given data: a Map or a POJO. */
  static Map<String, Object> toDocument(Object data) {
    if (data == null) {
      throw new NullPointerException("Provided data must not be null.");
    }
    Object stored = toStored(data, 0);
    if (!(stored instanceof Map)) {
      throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a"
          + " suitable POJO object, but it was of type: " + data.getClass().getName());
    }
    @SuppressWarnings("unchecked")
    Map<String, Object> map = (Map<String, Object>) stored;
    return map;
  }

  static Object toStored(Object value, int depth) {
    if (depth > MAX_DEPTH) {
      throw new IllegalArgumentException(
          "Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates a cycle");
    }
    if (value == null || value instanceof String || value instanceof Boolean) {
      return value;
    }
    if (value instanceof Long || value instanceof Integer || value instanceof Short
        || value instanceof Byte) {
      // Short and Byte are widened to long here, while Firestore rejects them and accepts only
      // int, long, float and double.
      return ((Number) value).longValue();
    }
    if (value instanceof Double || value instanceof Float) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Number || value instanceof Character) {
      throw new IllegalArgumentException(
          "Unsupported type: " + value.getClass().getName() + " (found in field value)");
    }
    if (value instanceof Date) {
      // Dates stay java.util.Date, so DocumentSnapshot.get gives a Date back, whereas Firestore
      // stores a Timestamp and its get returns that.
      return new Date(((Date) value).getTime());
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Map) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Keys of any type become strings through String.valueOf, so an Integer key 7 is stored as
        // "7", whereas Firestore throws for a map whose keys are not strings.
        map.put(String.valueOf(entry.getKey()), toStored(entry.getValue(), depth + 1));
      }
      return map;
    }
    // Any Collection, such as a Set, becomes a list here, whereas Firestore accepts only List and
    // throws for other collections.
    if (value instanceof Collection) {
      List<Object> list = new ArrayList<>();
      for (Object item : (Collection<?>) value) {
        list.add(toStored(item, depth + 1));
      }
      return list;
    }
    // Arrays become lists here, whereas Firestore refuses to serialize arrays.
    if (value.getClass().isArray()) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < Array.getLength(value); i++) {
        list.add(toStored(Array.get(value, i), depth + 1));
      }
      return list;
    }
    return pojoToMap(value, depth);
  }

  private static Map<String, Object> pojoToMap(Object pojo, int depth) {
    Class<?> type = pojo.getClass();
    Map<String, Object> map = new LinkedHashMap<>();
    Method[] methods = type.getMethods();
    Arrays.sort(methods, Comparator.comparing(Method::getName));
    for (Method method : methods) {
      String property = getterProperty(method);
      if (property == null || map.containsKey(property) || excluded(method, type, property)) {
        continue;
      }
      Object value;
      try {
        value = method.invoke(pojo);
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException("Could not read property " + property + " of "
            + type.getName(), e instanceof InvocationTargetException ? e.getCause() : e);
      }
      map.put(property, propertyValue(value, method, type, property, depth));
    }
    for (Field field : type.getFields()) {
      String property = field.getName();
      if (Modifier.isStatic(field.getModifiers()) || map.containsKey(property)
          || excluded(field, type, property)) {
        continue;
      }
      Object value;
      try {
        value = field.get(pojo);
      } catch (IllegalAccessException e) {
        throw new RuntimeException("Could not read field " + property, e);
      }
      map.put(property, propertyValue(value, field, type, property, depth));
    }
    // A POJO with no readable property gives an empty map, whereas Firestore throws because it
    // found no properties to serialize.
    return map;
  }

  private static Object propertyValue(Object value, AnnotatedElement member, Class<?> type,
      String property, int depth) {
    if (value == null && (member.isAnnotationPresent(ServerTimestamp.class)
        || annotatedField(type, property, ServerTimestamp.class))) {
      // The field gets the device's current time when it is serialized, whereas Firestore sends a
      // server timestamp that its backend fills in.
      return new Date();
    }
    return toStored(value, depth + 1);
  }

  /** The property a public no-arg getX()/isX() reads, or null when the method is no getter. */
  private static String getterProperty(Method method) {
    if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
        || method.isBridge() || method.isSynthetic()
        || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
      return null;
    }
    String name = method.getName();
    if (name.startsWith("get") && name.length() > 3) {
      return decapitalize(name.substring(3));
    }
    Class<?> returns = method.getReturnType();
    if (name.startsWith("is") && name.length() > 2
        && (returns == boolean.class || returns == Boolean.class)) {
      return decapitalize(name.substring(2));
    }
    return null;
  }

  private static String decapitalize(String name) {
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  private static boolean excluded(AnnotatedElement member, Class<?> type, String property) {
    return member.isAnnotationPresent(Exclude.class)
        || annotatedField(type, property, Exclude.class);
  }

  /** Whether a field of that name, of any visibility, in the class or a superclass is annotated. */
  private static boolean annotatedField(Class<?> type, String name,
      Class<? extends java.lang.annotation.Annotation> annotation) {
    Field field = declaredField(type, name);
    return field != null && field.isAnnotationPresent(annotation);
  }

  private static Field declaredField(Class<?> type, String name) {
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        if (!Modifier.isStatic(field.getModifiers())) {
          return field;
        }
      } catch (NoSuchFieldException ignored) {
        // look in the superclass
      }
    }
    return null;
  }

  // ---- stored -> object ----

  static <T> T toObject(Map<String, Object> data, Class<T> type) {
    return type.cast(convert(data, type, 0));
  }

  private static Object mapToPojo(Map<?, ?> data, Class<?> type, int depth) {
    Object pojo;
    try {
      Constructor<?> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      pojo = constructor.newInstance();
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(
          "Could not deserialize object. Class " + type.getName()
              + " does not define a no-argument constructor.");
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Could not create an instance of " + type.getName(),
          e instanceof InvocationTargetException ? e.getCause() : e);
    }
    Map<String, Method> setters = new LinkedHashMap<>();
    Method[] methods = type.getMethods();
    Arrays.sort(methods, Comparator.comparing(Method::getName));
    for (Method method : methods) {
      String name = method.getName();
      if (name.startsWith("set") && name.length() > 3 && method.getParameterCount() == 1
          && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()) {
        setters.putIfAbsent(decapitalize(name.substring(3)), method);
      }
    }
    for (Map.Entry<?, ?> entry : data.entrySet()) {
      String property = String.valueOf(entry.getKey());
      Method setter = setters.get(property);
      Field field = setter == null ? declaredField(type, property) : null;
      AnnotatedElement member = setter != null ? setter : field;
      if (member == null || excluded(member, type, property)) {
        continue; // unknown or excluded properties are ignored
      }
      Type target = setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
      Object value = convert(entry.getValue(), target, depth + 1);
      if (value == null && rawClass(target).isPrimitive()) {
        continue; // a primitive keeps its default
      }
      try {
        if (setter != null) {
          setter.invoke(pojo, value);
        } else {
          field.setAccessible(true);
          field.set(pojo, value);
        }
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException("Could not set property " + property + " of "
            + type.getName(), e instanceof InvocationTargetException ? e.getCause() : e);
      }
    }
    return pojo;
  }

  private static Object convert(Object value, Type target, int depth) {
    if (depth > MAX_DEPTH) {
      throw new RuntimeException(
          "Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates a cycle");
    }
    if (value == null) {
      return null;
    }
    Class<?> raw = rawClass(target);
    if (raw == Object.class) {
      return copyValue(value);
    }
    if (raw == String.class && value instanceof String) {
      return value;
    }
    if ((raw == Boolean.class || raw == boolean.class) && value instanceof Boolean) {
      return value;
    }
    if (value instanceof Number) {
      Number n = (Number) value;
      // A long outside the int range wraps through intValue(), so 4294967297 becomes 1, whereas
      // Firestore throws when the value does not fit in an int.
      if (raw == Integer.class || raw == int.class) return n.intValue();
      if (raw == Long.class || raw == long.class) return n.longValue();
      if (raw == Double.class || raw == double.class) return n.doubleValue();
      if (raw == Float.class || raw == float.class) return n.floatValue();
      if (raw == Number.class) return value;
    }
    if (raw == Date.class && value instanceof Date) {
      return new Date(((Date) value).getTime());
    }
    if (raw.isEnum() && value instanceof String) {
      for (Object constant : raw.getEnumConstants()) {
        if (((Enum<?>) constant).name().equals(value)) {
          return constant;
        }
      }
      throw new RuntimeException("Could not find enum value of " + raw.getName()
          + " for value \"" + value + "\"");
    }
    if (Map.class.isAssignableFrom(raw) && raw.isAssignableFrom(LinkedHashMap.class)
        && value instanceof Map) {
      Type valueType = typeArgument(target, 1);
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        map.put(String.valueOf(entry.getKey()), convert(entry.getValue(), valueType, depth + 1));
      }
      return map;
    }
    if (Collection.class.isAssignableFrom(raw) && raw.isAssignableFrom(ArrayList.class)
        && value instanceof List) {
      Type itemType = typeArgument(target, 0);
      List<Object> list = new ArrayList<>();
      for (Object item : (List<?>) value) {
        list.add(convert(item, itemType, depth + 1));
      }
      return list;
    }
    if (value instanceof Map && !raw.isPrimitive() && !raw.isInterface() && !raw.isArray()
        && !Modifier.isAbstract(raw.getModifiers()) && !isValueType(raw)) {
      return mapToPojo((Map<?, ?>) value, raw, depth);
    }
    throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
        + value.getClass().getName() + " to " + raw.getName());
  }

  private static boolean isValueType(Class<?> raw) {
    return raw == String.class || raw == Boolean.class || Number.class.isAssignableFrom(raw)
        || Date.class.isAssignableFrom(raw) || raw.isEnum() || Map.class.isAssignableFrom(raw)
        || Collection.class.isAssignableFrom(raw);
  }

  private static Class<?> rawClass(Type type) {
    if (type instanceof Class) {
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      return rawClass(((ParameterizedType) type).getRawType());
    }
    if (type instanceof WildcardType) {
      return rawClass(((WildcardType) type).getUpperBounds()[0]);
    }
    if (type instanceof TypeVariable) {
      return rawClass(((TypeVariable<?>) type).getBounds()[0]);
    }
    return Object.class;
  }

  private static Type typeArgument(Type type, int index) {
    if (type instanceof ParameterizedType) {
      Type[] args = ((ParameterizedType) type).getActualTypeArguments();
      if (index < args.length) {
        return args[index];
      }
    }
    return Object.class;
  }

  // ---- stored values ----

  static Map<String, Object> copyMap(Map<String, Object> map) {
    Map<String, Object> copy = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      copy.put(entry.getKey(), copyValue(entry.getValue()));
    }
    return copy;
  }

  @SuppressWarnings("unchecked")
  static Object copyValue(Object value) {
    if (value instanceof Date) {
      return new Date(((Date) value).getTime());
    }
    if (value instanceof Map) {
      return copyMap((Map<String, Object>) value);
    }
    if (value instanceof List) {
      List<Object> copy = new ArrayList<>();
      for (Object item : (List<?>) value) {
        copy.add(copyValue(item));
      }
      return copy;
    }
    return value;
  }

  /** Whether the (possibly dotted) field path is present, even with a null value. */
  static boolean hasPath(Map<String, Object> data, String path) {
    Object current = data;
    for (String part : path.split("\\.", -1)) {
      if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
        return false;
      }
      current = ((Map<?, ?>) current).get(part);
    }
    return true;
  }

  /** The value at a (possibly dotted) field path, or null when absent. */
  static Object getPath(Map<String, Object> data, String path) {
    Object current = data;
    for (String part : path.split("\\.", -1)) {
      if (!(current instanceof Map)) {
        return null;
      }
      current = ((Map<?, ?>) current).get(part);
    }
    return current;
  }

  /** Sets the value at a (possibly dotted) field path, creating the maps on the way. */
  @SuppressWarnings("unchecked")
  static void putPath(Map<String, Object> data, String path, Object value) {
    String[] parts = path.split("\\.", -1);
    Map<String, Object> current = data;
    for (int i = 0; i < parts.length - 1; i++) {
      Object next = current.get(parts[i]);
      if (!(next instanceof Map)) {
        next = new LinkedHashMap<String, Object>();
        current.put(parts[i], next);
      }
      current = (Map<String, Object>) next;
    }
    current.put(parts[parts.length - 1], value);
  }
}
