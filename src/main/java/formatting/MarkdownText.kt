/*
 * The constructor is private, so the shared instance is the only one. toPlainText only forwards to
 * MarkdownParser.plainText with the given config.
 */
package formatting

import com.swmansion.enriched.markdown.MarkdownParser
import com.swmansion.enriched.markdown.ParserConfig

/** Markdown as the plain text a reader sees. */
class MarkdownText private constructor() {
  fun toPlainText(markdown: String, parserConfig: ParserConfig): String = MarkdownParser.plainText(markdown, parserConfig)

  companion object {
    @JvmField
    val instance = MarkdownText()
  }
}
