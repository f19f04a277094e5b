// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyArray: an array held in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaOnlyArray implements WritableArray {
  private final List<Object> backingList = new ArrayList<>();

  public static JavaOnlyArray from(List<?> list) {
    JavaOnlyArray result = new JavaOnlyArray();
    for (Object value : list) {
      result.backingList.add(wrap(value));
    }
    return result;
  }

  /** JS holds every number as a double, every object as a map and every list as an array. */
  @SuppressWarnings("unchecked")
  static Object wrap(Object value) {
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof Map) return JavaOnlyMap.from((Map<String, ?>) value);
    if (value instanceof List) return from((List<?>) value);
    if (value instanceof Object[]) return from(java.util.Arrays.asList((Object[]) value));
    return value;
  }

  static Object unwrap(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    if (value instanceof ReadableArray) return ReadableType.Array;
    throw new IllegalArgumentException("Not a JS value: " + value.getClass());
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public boolean isNull(int index) {
    return backingList.get(index) == null;
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) backingList.get(index);
  }

  @Override
  public double getDouble(int index) {
    return ((Number) backingList.get(index)).doubleValue();
  }

  @Override
  public int getInt(int index) {
    return ((Number) backingList.get(index)).intValue();
  }

  @Override
  public long getLong(int index) {
    return ((Number) backingList.get(index)).longValue();
  }

  @Override
  public String getString(int index) {
    return (String) backingList.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) backingList.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) backingList.get(index);
  }

  @Override
  public Dynamic getDynamic(int index) {
    return new DynamicFromObject(backingList.get(index));
  }

  @Override
  public ReadableType getType(int index) {
    return typeOf(backingList.get(index));
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : backingList) {
      result.add(unwrap(value));
    }
    return result;
  }

  @Override
  public void pushNull() {
    backingList.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    backingList.add(value);
  }

  @Override
  public void pushDouble(double value) {
    backingList.add(value);
  }

  @Override
  public void pushInt(int value) {
    backingList.add((double) value);
  }

  @Override
  public void pushLong(long value) {
    backingList.add((double) value);
  }

  @Override
  public void pushString(String value) {
    backingList.add(value);
  }

  @Override
  public void pushArray(ReadableArray array) {
    backingList.add(array);
  }

  @Override
  public void pushMap(ReadableMap map) {
    backingList.add(map);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof JavaOnlyArray && backingList.equals(((JavaOnlyArray) other).backingList);
  }

  @Override
  public int hashCode() {
    return backingList.hashCode();
  }

  @Override
  public String toString() {
    return backingList.toString();
  }
}
