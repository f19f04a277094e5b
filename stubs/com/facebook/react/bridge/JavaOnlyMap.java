// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap: a map held in Java.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> backingMap = new LinkedHashMap<>();

  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      result.backingMap.put(entry.getKey(), JavaOnlyArray.wrap(entry.getValue()));
    }
    return result;
  }

  @Override
  public boolean hasKey(String name) {
    return backingMap.containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return backingMap.get(name) == null;
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) backingMap.get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) backingMap.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) backingMap.get(name)).intValue();
  }

  @Override
  public long getLong(String name) {
    return ((Number) backingMap.get(name)).longValue();
  }

  @Override
  public String getString(String name) {
    return (String) backingMap.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) backingMap.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) backingMap.get(name);
  }

  @Override
  public Dynamic getDynamic(String name) {
    return new DynamicFromObject(backingMap.get(name));
  }

  @Override
  public ReadableType getType(String name) {
    return JavaOnlyArray.typeOf(backingMap.get(name));
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = backingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public Iterator<Map.Entry<String, Object>> getEntryIterator() {
    return backingMap.entrySet().iterator();
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : backingMap.entrySet()) {
      result.put(entry.getKey(), JavaOnlyArray.unwrap(entry.getValue()));
    }
    return result;
  }

  @Override
  public void putNull(String key) {
    backingMap.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    backingMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    backingMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    backingMap.put(key, (double) value);
  }

  @Override
  public void putLong(String key, long value) {
    backingMap.put(key, (double) value);
  }

  @Override
  public void putString(String key, String value) {
    backingMap.put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    backingMap.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    backingMap.put(key, value);
  }

  @Override
  public void merge(ReadableMap source) {
    Iterator<Map.Entry<String, Object>> entries = source.getEntryIterator();
    while (entries.hasNext()) {
      Map.Entry<String, Object> entry = entries.next();
      backingMap.put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public WritableMap copy() {
    JavaOnlyMap result = new JavaOnlyMap();
    result.merge(this);
    return result;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof JavaOnlyMap && backingMap.equals(((JavaOnlyMap) other).backingMap);
  }

  @Override
  public int hashCode() {
    return backingMap.hashCode();
  }

  @Override
  public String toString() {
    return backingMap.toString();
  }
}
