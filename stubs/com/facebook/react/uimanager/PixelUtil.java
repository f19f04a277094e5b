// Stand-in for React Native's com.facebook.react.uimanager.PixelUtil: dp and sp to pixels with the
// display's metrics.
package com.facebook.react.uimanager;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class PixelUtil {
  private PixelUtil() {}

  private static DisplayMetrics metrics() {
    // React Native reads the window metrics DisplayMetricsHolder keeps; this stub takes the system
    // resources' default display metrics.
    return Resources.getSystem().getDisplayMetrics();
  }

  public static float toPixelFromDIP(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics());
  }

  public static float toPixelFromSP(float value) {
    return toPixelFromSP(value, Float.NaN);
  }

  /** A maxFontScale of NaN or below 1 leaves the user's font scale unclamped. */
  public static float toPixelFromSP(float value, float maxFontScale) {
    DisplayMetrics metrics = metrics();
    float scale = metrics.scaledDensity / metrics.density;
    if (maxFontScale >= 1 && scale > maxFontScale) scale = maxFontScale;
    return value * metrics.density * scale;
  }

  public static float toDIPFromPixel(float value) {
    return value / metrics().density;
  }
}
