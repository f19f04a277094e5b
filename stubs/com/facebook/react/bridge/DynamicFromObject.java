// Stand-in for React Native's com.facebook.react.bridge.DynamicFromObject.
package com.facebook.react.bridge;

public class DynamicFromObject implements Dynamic {
  private final Object value;

  public DynamicFromObject(Object value) {
    this.value = value instanceof Number ? ((Number) value).doubleValue() : value;
  }

  @Override
  public boolean isNull() {
    return value == null;
  }

  @Override
  public ReadableType getType() {
    return JavaOnlyArray.typeOf(value);
  }

  @Override
  public boolean asBoolean() {
    return (Boolean) value;
  }

  @Override
  public double asDouble() {
    return (Double) value;
  }

  @Override
  public int asInt() {
    return ((Double) value).intValue();
  }

  @Override
  public String asString() {
    return (String) value;
  }

  @Override
  public ReadableArray asArray() {
    return (ReadableArray) value;
  }

  @Override
  public ReadableMap asMap() {
    return (ReadableMap) value;
  }

  @Override
  public void recycle() {}
}
