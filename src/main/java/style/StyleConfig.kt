/*
 * Builds every element style once, at construction. Each section lays the user's map over the
 * built-in default map, and the element's own parser reads the result. Properties are set in
 * declaration order with one shared parser, and DEFAULTS, in the companion, exists before any of
 * them.
 */
package style

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import richtext.style.CodeBlockStyle
import richtext.style.CodeStyle
import richtext.style.EmphasisStyle
import richtext.style.HeadingStyle
import richtext.style.HighlightStyle
import richtext.style.ImageStyle
import richtext.style.InlineImageStyle
import richtext.style.InlineMathStyle
import richtext.style.LinkStyle
import richtext.style.LinkVariantEntry
import richtext.style.MathStyle
import richtext.style.ParagraphStyle
import richtext.style.SpoilerStyle
import richtext.style.StrikethroughStyle
import richtext.style.StrongStyle
import richtext.style.StyleParser
import richtext.style.UnderlineStyle

/**
 * Every element's style, read from the markdownStyle prop. Each element's keys fall back one by
 * one to the defaults below (nested maps too), so a partial style is enough.
 */
class StyleConfig(private val markdownStyle: ReadableMap? = null, parser: StyleParser = StyleParser()) {
  /**
   * Absent or null sections take the defaults alone. The !! means every section read here needs a
   * DEFAULTS entry, or construction throws.
   */
  private fun section(key: String): ReadableMap {
    // takeIf skips a null value, so getMap is never asked for one.
    val given = markdownStyle?.takeIf { it.hasKey(key) && !it.isNull(key) }?.getMap(key)
    return merge(DEFAULTS.getMap(key)!!, given)
  }

  val paragraph = ParagraphStyle.fromMap(section("paragraph"), parser)
  /**
   * h1 to h6 in order, so headings[0] is h1.
   */
  val headings: List<HeadingStyle> = (1..6).map { HeadingStyle.parse(section("h$it"), parser) }
  val strong = StrongStyle.fromMap(section("strong"), parser)
  val emphasis = EmphasisStyle.parse(section("em"), parser)
  val underline = UnderlineStyle.parse(section("underline"), parser)
  val strikethrough = StrikethroughStyle.fromMap(section("strikethrough"), parser)
  val code = CodeStyle.parse(section("code"), parser)
  val codeBlock = CodeBlockStyle.parse(section("codeBlock"), parser)
  val highlight = HighlightStyle.parse(section("highlight"), parser)
  val link = LinkStyle.fromMap(section("link"), parser)
  /**
   * Variants get no defaults: each array entry is parsed as given, and an absent or null array
   * gives none.
   */
  val linkVariants: List<LinkVariantEntry> =
    markdownStyle?.takeIf { it.hasKey("linkVariants") && !it.isNull("linkVariants") }?.getArray("linkVariants")
      ?.let { array -> (0 until array.size()).map { LinkVariantEntry.fromMap(array.getMap(it), parser) } }
      ?: emptyList()
  val image = ImageStyle.parse(section("image"), parser)
  val inlineImage = InlineImageStyle.parse(section("inlineImage"), parser)
  val math = MathStyle.fromMap(section("math"), parser)
  val inlineMath = InlineMathStyle.parse(section("inlineMath"), parser)
  val spoiler = SpoilerStyle.fromMap(section("spoiler"), parser)
  /**
   * Kept as a raw map, because the two task styles are built straight from its keys.
   */
  private val taskList = section("taskList")
  /**
   * Both keys are always present here, since the merge starts from the defaults.
   */
  val checkedStyle = TaskCheckedStyle(parser.color(taskList, "checkedColor"), parser.boolean(taskList, "checkedStrikethrough"))
  val uncheckedStyle = TaskUncheckedStyle(parser.color(taskList, "uncheckedColor"))

  companion object {
    // Colours are stored as doubles, as JS numbers are; 0xFF000000 as a Long is 4278190080, beyond
    // Int range, and StyleParser.color turns it back into the ARGB int.
    private fun color(argb: Long) = argb.toDouble()

    private fun map(vararg entries: Pair<String, Any?>) = JavaOnlyMap.from(mapOf(*entries))

    // Every level shares these keys and differs only in fontSize.
    private fun heading(size: Int) =
      map("fontSize" to size, "fontFamily" to "", "fontWeight" to "bold", "color" to color(0xFF000000),
        "marginTop" to 8, "marginBottom" to 8, "lineHeight" to 0, "textAlign" to "auto")

    // Given values win key by key; where both sides hold a map, the two are merged again, at any
    // depth.
    private fun merge(defaults: ReadableMap, given: ReadableMap?): ReadableMap {
      if (given == null) return defaults
      val result = JavaOnlyMap()
      // result starts as a copy of the defaults, so keys the user left out keep their default
      // values.
      result.merge(defaults)
      val entries = given.entryIterator
      while (entries.hasNext()) {
        val (key, value) = entries.next()
        // Only a default that is itself a map can be merged into; otherwise fallback is null.
        val fallback = if (defaults.hasKey(key) && defaults.getType(key) == ReadableType.Map) defaults.getMap(key) else null
        // Example: a spoiler given as {particles: {speed: 40}} keeps its colour and density 8 and
        // gets speed 40; a value that is not a map replaces a default map whole.
        if (fallback != null && value is ReadableMap) result.putMap(key, merge(fallback, value)) else result.merge(JavaOnlyMap.from(mapOf(key to value)))
      }
      return result
    }

    /** Sizes in sp, lengths in dp; a lineHeight of 0 keeps the font's own. */
    private val DEFAULTS = map(
      "paragraph" to map("fontSize" to 16, "fontFamily" to "", "fontWeight" to "normal", "color" to color(0xFF000000),
        "marginTop" to 0, "marginBottom" to 16, "lineHeight" to 0, "textAlign" to "auto"),
      "h1" to heading(30), "h2" to heading(24), "h3" to heading(20), "h4" to heading(18), "h5" to heading(16), "h6" to heading(14),
      "strong" to map("fontFamily" to "", "fontWeight" to "bold"),
      "em" to map("fontFamily" to "", "fontStyle" to "italic"),
      "underline" to map("color" to 0),
      "strikethrough" to map("color" to 0),
      "code" to map("fontFamily" to "monospace", "fontSize" to 0, "color" to color(0xFFC7254E),
        "backgroundColor" to color(0xFFF1F1F1), "borderColor" to 0),
      "codeBlock" to map("fontSize" to 14, "fontFamily" to "monospace", "fontWeight" to "normal", "color" to color(0xFF333333),
        "marginTop" to 0, "marginBottom" to 16, "lineHeight" to 0, "backgroundColor" to color(0xFFF5F5F5),
        "borderColor" to color(0xFFE0E0E0), "borderRadius" to 6, "borderWidth" to 1, "padding" to 12),
      "highlight" to map("color" to 0, "backgroundColor" to color(0xFFFFF59D)),
      "link" to map("fontFamily" to "", "color" to color(0xFF1E88E5), "underline" to true, "backgroundColor" to 0),
      "image" to map("height" to 200, "borderRadius" to 8, "marginTop" to 0, "marginBottom" to 16),
      "inlineImage" to map("size" to 20),
      "math" to map("fontSize" to 18, "color" to color(0xFF000000), "backgroundColor" to 0, "padding" to 8,
        "marginTop" to 0, "marginBottom" to 16, "textAlign" to "center"),
      "inlineMath" to map("color" to 0),
      "spoiler" to map("color" to color(0xFF888888), "particles" to map("density" to 8, "speed" to 20),
        "solid" to map("borderRadius" to 4)),
      "taskList" to map("checkedColor" to color(0xFF9E9E9E), "checkedStrikethrough" to true, "uncheckedColor" to 0),
    )
  }
}
