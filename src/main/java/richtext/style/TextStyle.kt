/*
 * The element styles share these fields, and BlockStyle.of copies the font and colour ones.
 */
package richtext.style

/**
 * What every block of text has: font, colour, bottom margin and line height. marginTop is each
 * style's own.
 */
interface TextStyle {
  val fontSize: Float
  val fontFamily: String
  val fontWeight: String
  val color: Int
  val marginBottom: Float
  val lineHeight: Float
}
