package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents the style configuration for spoiler text
 */
data class SpoilerStyle(
    val color: Int,
    val particleDensity: Float,
    val particleSpeed: Float,
    val solidBorderRadius: Float,
) {
    companion object Factory {
        /**
         * Creates a SpoilerStyle from a ReadableMap
         *
         * Fields read:
         * - color: Color
         * - particles:
         *   - density: Number
         *   - speed: Number
         * - solid:
         *   - borderRadius: Number
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): SpoilerStyle {
            val color = parser.color(map, "color")
            // The !! throws NullPointerException when "particles" or "solid" is missing or null,
            // so both nested maps are required.
            val particleMap = map.getMap("particles")!!
            val solidMap = map.getMap("solid")!!

            // These numbers go in as raw floats, with no toFontSize or toDp step as the
            // other styles use.
            return SpoilerStyle(
                color = color,
                particleDensity = particleMap.getDouble("density").toFloat(),
                particleSpeed = particleMap.getDouble("speed").toFloat(),
                solidBorderRadius = solidMap.getDouble("borderRadius").toFloat()
            )
        }
    }
}
