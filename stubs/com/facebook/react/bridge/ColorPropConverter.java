// Stand-in for React Native's com.facebook.react.bridge.ColorPropConverter: a JS colour value (a
// number) as an Android colour int.
package com.facebook.react.bridge;

import android.content.Context;

public class ColorPropConverter {
  private ColorPropConverter() {}

  public static Integer getColor(Object value, Context context) {
    if (value == null) return null;
    // Anything but a number throws here, including a platform colour map, which React Native
    // resolves.
    if (value instanceof Number) return ((Number) value).intValue();
    throw new JSApplicationCausedNativeException("ColorValue: the value must be a number");
  }
}
