package com.swmansion.enriched.markdown

import com.facebook.react.bridge.ReadableMap
import org.commonmark.Extension
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.ins.InsExtension
import org.commonmark.ext.task.list.items.TaskListItemsExtension
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Block
import org.commonmark.node.Code
import org.commonmark.node.CustomNode
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Node
import org.commonmark.node.Nodes
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.SourceSpans
import org.commonmark.node.Text
import org.commonmark.parser.IncludeSourceSpans
import org.commonmark.parser.Parser
import org.commonmark.parser.beta.InlineContentParser
import org.commonmark.parser.beta.InlineContentParserFactory
import org.commonmark.parser.beta.InlineParserState
import org.commonmark.parser.beta.ParsedInline
import org.commonmark.parser.delimiter.DelimiterProcessor
import org.commonmark.parser.delimiter.DelimiterRun

/**
 * The md4cFlags that the parser knows: underline turns ++text++ into underlined text, latexMath
 * reads $inline$ and $$display$$ math.
 */
data class ParserConfig(val underline: Boolean = false, val latexMath: Boolean = true) {
  companion object {
    fun fromMap(map: ReadableMap?): ParserConfig {
      fun flag(key: String, default: Boolean) = if (map != null && map.hasKey(key) && !map.isNull(key)) map.getBoolean(key) else default
      return ParserConfig(flag("underline", false), flag("latexMath", true))
    }
  }
}

/** The text of a node's Text descendants, in order (an image's alt text, a link's label). */
fun textOf(node: Node): String {
  val out = StringBuilder()
  node.accept(object : AbstractVisitor() {
    override fun visit(text: Text) {
      out.append(text.literal)
    }
  })
  return out.toString()
}

/** ==highlighted== text. */
class Highlight : CustomNode()

/** ||spoiler|| text. */
class Spoiler : CustomNode()

/** Math; its source is its one Text child. */
class MathNode(val display: Boolean) : CustomNode() {
  val latex: String get() = (firstChild as? Text)?.literal ?: ""
}

/** Turns text between doubled delimiters into the node that [make] gives. */
private class DoubledDelimiterProcessor(private val delimiter: Char, private val make: () -> Node) : DelimiterProcessor {
  override fun getOpeningCharacter() = delimiter

  override fun getClosingCharacter() = delimiter

  override fun getMinLength() = 2

  override fun process(openingRun: DelimiterRun, closingRun: DelimiterRun): Int {
    if (openingRun.length() < 2 || closingRun.length() < 2) return 0
    val opener = openingRun.opener
    val node = make()
    val spans = SourceSpans()
    spans.addAllFrom(openingRun.getOpeners(2))
    for (child in Nodes.between(opener, closingRun.closer)) {
      node.appendChild(child)
      spans.addAll(child.sourceSpans)
    }
    spans.addAllFrom(closingRun.getClosers(2))
    node.sourceSpans = spans.sourceSpans
    opener.insertAfter(node)
    return 2
  }
}

/** $…$ and $$…$$: the source between the dollars, unparsed. */
private class MathParser : InlineContentParser {
  override fun tryParse(state: InlineParserState): ParsedInline {
    val scanner = state.scanner()
    val display = scanner.next("$$")
    if (!display) scanner.next()
    val start = scanner.position()
    while (scanner.find('$') >= 0) {
      val end = scanner.position()
      if (if (display) scanner.next("$$") else scanner.next('$') && end != start) {
        val node = MathNode(display)
        node.appendChild(Text(scanner.getSource(start, end).content))
        return ParsedInline.of(node, scanner.position())
      }
      if (display) scanner.next()
    }
    return ParsedInline.none()
  }
}

/** The markdown parser: commonmark with the extensions the md4cFlags ask for. */
object MarkdownParser {
  private val parsers = HashMap<ParserConfig, Parser>()

  fun parse(markdown: String, config: ParserConfig): Node = parser(config).parse(markdown)

  private fun parser(config: ParserConfig): Parser = synchronized(parsers) {
    parsers.getOrPut(config) {
      val extensions = mutableListOf<Extension>(StrikethroughExtension.create(), TaskListItemsExtension.create())
      if (config.underline) extensions += InsExtension.create()
      val builder = Parser.builder()
        .extensions(extensions)
        .includeSourceSpans(IncludeSourceSpans.BLOCKS_AND_INLINES)
        .customDelimiterProcessor(DoubledDelimiterProcessor('=') { Highlight() })
        .customDelimiterProcessor(DoubledDelimiterProcessor('|') { Spoiler() })
      if (config.latexMath) {
        builder.customInlineContentParserFactory(object : InlineContentParserFactory {
          override fun getTriggerCharacters() = setOf('$')

          override fun create(): InlineContentParser = MathParser()
        })
      }
      builder.build()
    }
  }

  /** The text that a reader sees, blocks on lines of their own. */
  fun plainText(markdown: String, config: ParserConfig): String {
    val out = StringBuilder()
    parse(markdown, config).accept(object : AbstractVisitor() {
      private fun block(node: Node, body: () -> Unit) {
        if (out.isNotEmpty() && out.last() != '\n') out.append('\n')
        body()
      }

      override fun visit(text: Text) { out.append(text.literal) }
      override fun visit(code: Code) { out.append(code.literal) }
      override fun visit(softLineBreak: SoftLineBreak) { out.append(' ') }
      override fun visit(hardLineBreak: HardLineBreak) { out.append('\n') }
      override fun visit(codeBlock: FencedCodeBlock) = block(codeBlock) { out.append(codeBlock.literal.trimEnd('\n')) }
      override fun visit(codeBlock: IndentedCodeBlock) = block(codeBlock) { out.append(codeBlock.literal.trimEnd('\n')) }
      override fun visitChildren(parent: Node) {
        if (parent is Block && parent.firstChild !is Block) block(parent) { super.visitChildren(parent) } else super.visitChildren(parent)
      }
    })
    return out.toString()
  }
}
