/*
 * Turns raw markdownStyle map entries into typed values, pixels and alignments for the style
 * classes, and treats absent and null keys alike.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil

/**
 * Reads markdownStyle values: font sizes go through the user's font scale (unless font scaling is
 * off, and at most maxFontSizeMultiplier when it is 1 or more), lengths through the density.
 */
class StyleParser(
  private val allowFontScaling: Boolean = true,
  private val maxFontSizeMultiplier: Float = 0f,
) {
  fun toFontSize(value: Float): Float =
    if (allowFontScaling) PixelUtil.toPixelFromSP(value, maxFontSizeMultiplier) else PixelUtil.toPixelFromDIP(value)

  fun toDp(value: Float): Float = PixelUtil.toPixelFromDIP(value)

  /**
   * A key that holds a null string also gives the default.
   */
  fun string(map: ReadableMap, key: String, default: String = ""): String =
    if (map.hasKey(key) && !map.isNull(key)) map.getString(key) ?: default else default

  /**
   * Absent or null reads as 0.0.
   */
  fun number(map: ReadableMap, key: String): Double =
    if (map.hasKey(key) && !map.isNull(key)) map.getDouble(key) else 0.0

  /**
   * Absent or null reads as false.
   */
  fun boolean(map: ReadableMap, key: String): Boolean =
    map.hasKey(key) && !map.isNull(key) && map.getBoolean(key)

  /** A missing colour is 0, fully transparent. */
  fun color(map: ReadableMap, key: String): Int = optionalColor(map, key) ?: 0

  /**
   * Colours arrive as doubles, and going through Long keeps the ARGB bits: 4278190080.0 becomes
   * -16777216, opaque black, where Double.toInt would clamp to Int.MAX_VALUE.
   */
  fun optionalColor(map: ReadableMap, key: String): Int? =
    if (map.hasKey(key) && !map.isNull(key)) map.getDouble(key).toLong().toInt() else null

  /**
   * Unknown or missing text gives AUTO.
   */
  fun textAlign(map: ReadableMap, key: String): TextAlign = TextAlign.from(string(map, key))
}
