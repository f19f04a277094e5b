// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes JS maps and arrays in Java.
package com.facebook.react.bridge;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Arguments {
  private Arguments() {}

  /**
   * Returns a JavaOnlyMap, which needs no native library; React Native returns a WritableNativeMap
   * here.
   */
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  public static WritableMap makeNativeMap(Map<String, Object> objects) {
    return JavaOnlyMap.from(objects);
  }

  public static WritableArray makeNativeArray(List<?> objects) {
    return JavaOnlyArray.from(objects);
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    for (String key : bundle.keySet()) {
      // A value of a type not listed below is dropped silently here, where React Native throws
      // IllegalArgumentException.
      Object value = JavaOnlyArray.wrap(bundle.get(key));
      if (value instanceof Bundle) {
        map.putMap(key, fromBundle((Bundle) value));
      } else if (value == null) {
        map.putNull(key);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof ReadableArray) {
        map.putArray(key, (ReadableArray) value);
      } else if (value instanceof ReadableMap) {
        map.putMap(key, (ReadableMap) value);
      }
    }
    return map;
  }

  public static Bundle toBundle(ReadableMap map) {
    if (map == null) return null;
    Bundle bundle = new Bundle();
    Iterator<Map.Entry<String, Object>> entries = map.getEntryIterator();
    while (entries.hasNext()) {
      Map.Entry<String, Object> entry = entries.next();
      Object value = entry.getValue();
      String key = entry.getKey();
      if (value == null) {
        bundle.putString(key, null);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        bundle.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof String) {
        bundle.putString(key, (String) value);
      } else if (value instanceof ReadableMap) {
        bundle.putBundle(key, toBundle((ReadableMap) value));
      } else if (value instanceof ReadableArray) {
        bundle.putSerializable(key, ((ReadableArray) value).toArrayList());
      }
    }
    return bundle;
  }

  public static ArrayList<Object> toList(ReadableArray array) {
    return array == null ? null : array.toArrayList();
  }
}
