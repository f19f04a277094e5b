/*
 * segment parses the markdown with MarkdownParser and walks the tree with a visitor. For each
 * styled node it records a range from its first source span's start to its last span's end. The
 * returned Segments keeps the markdown unchanged as its text, together with a FormattingStore of
 * those ranges and links. Children of styled nodes are still visited, so nested and overlapping
 * styles are all kept.
 */
package formatting

import com.swmansion.enriched.markdown.MarkdownParser
import com.swmansion.enriched.markdown.ParserConfig
import com.swmansion.enriched.markdown.Spoiler
import com.swmansion.enriched.markdown.textOf
import model.FormattingStyle
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.ins.Ins
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.CustomNode
import org.commonmark.node.Emphasis
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.StrongEmphasis

/** Splits raw markdown into its styled segments: the text as the input shows it, and where each style lies. */
class TextSegmenter private constructor() {
  class Segments(val text: String, val store: FormattingStore)

  @JvmOverloads
  fun segment(markdown: String, config: ParserConfig = ParserConfig()): Segments {
    val ranges = HashMap<FormattingStyle, MutableList<IntRange>>()
    val links = ArrayList<FormattingStore.LinkRange>()
    fun range(node: Node): IntRange? {
      // A node with no source spans yields null, and add then skips it.
      val spans = node.sourceSpans.takeIf { it.isNotEmpty() } ?: return null
      // until makes the range end-exclusive: spans at 4 with length 2 and at 9 with length 3 give
      // 4 until 12, which is 4..11.
      return spans.first().inputIndex until spans.last().let { it.inputIndex + it.length }
    }
    fun add(style: FormattingStyle, node: Node) {
      range(node)?.let { ranges.getOrPut(style) { ArrayList() } += it }
    }
    MarkdownParser.parse(markdown, config).accept(object : AbstractVisitor() {
      override fun visit(strongEmphasis: StrongEmphasis) = styled(FormattingStyle.BOLD, strongEmphasis)

      override fun visit(emphasis: Emphasis) = styled(FormattingStyle.ITALIC, emphasis)

      override fun visit(link: Link) {
        // last + 1 turns the inclusive range back into the exclusive end that linkAt compares
        // against.
        range(link)?.let { links += FormattingStore.LinkRange(textOf(link), link.destination, it.first, it.last + 1) }
        styled(FormattingStyle.LINK, link)
      }

      // Custom nodes other than these three still have their children visited, so styles nested
      // inside them are found.
      override fun visit(customNode: CustomNode) = when (customNode) {
        is Ins -> styled(FormattingStyle.UNDERLINE, customNode)
        is Strikethrough -> styled(FormattingStyle.STRIKETHROUGH, customNode)
        is Spoiler -> styled(FormattingStyle.SPOILER, customNode)
        else -> visitChildren(customNode)
      }

      private fun styled(style: FormattingStyle, node: Node) {
        // The node is added before its children, so an outer range comes before the ranges nested
        // in it.
        add(style, node)
        visitChildren(node)
      }
    })
    return Segments(markdown, FormattingStore(ranges, links))
  }

  companion object {
    @JvmField
    val instance = TextSegmenter()
  }
}
