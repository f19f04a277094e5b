/*
 * Parses the markdown with MarkdownParser, then a visitor walks the tree and appends everything to
 * one SpannableStringBuilder. Each block starts through newLine, which ends the previous line and
 * turns the last block's pendingBottom plus this block's marginTop into extra line spacing; inside
 * lists these margins are dropped. While walking, the visitor tracks the current block style that
 * inline spans take, the list depth and running numbers, the quote depth, and a task counter
 * shared across the whole document. Each top-level block records its text and source ranges so a
 * selection can be mapped back to markdown.
 */
package com.swmansion.enriched.markdown

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.text.TextPaint
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.ins.Ins
import org.commonmark.ext.task.list.items.TaskListItemMarker
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.CustomNode
import org.commonmark.node.Document
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import richtext.style.TextAlign
import richtext.style.TextStyle
import span.TaskListSpan
import spans.AlphaSpan
import spans.BackgroundStyleSpan
import spans.BlockColorSpan
import spans.BlockFontSpan
import spans.BlockSpan
import spans.BlockTypefaceSpan
import spans.ExtraLineSpacingSpan
import spans.FixedLineHeightSpan
import spans.HeadingSpan
import spans.ImageSpan
import spans.LinkSpan
import spans.ListItemSpan
import spans.OrderedListItemSpan
import spans.RuleReplacementSpan
import spans.SpoilerSpan
import spans.StrikeThroughSpan
import spans.TextPaintUtils
import style.BlockStyle
import style.StyleConfig
import style.TextStyleCache

/**
 * Turns markdown into styled text: each block on its own lines with its style's spans, the gap
 * between blocks from their margins, inline spans inside. Spans are opened where their text starts
 * (so outer ones apply first and inner ones win) and closed where it ends.
 */
class MarkdownRenderer(private val context: Context, private val style: StyleConfig) {
  /**
   * Shared by the spans that resolve fonts and backgrounds from a block style.
   */
  private val cache = TextStyleCache(style)
  /**
   * The indent added for each level of list nesting.
   */
  private val step = ListItemSpan.step(context)
  /**
   * Used to turn dp sizes into pixels for the quote bar and the rules.
   */
  private val density = context.resources.displayMetrics.density

  /**
   * The text, the bottom margin of its last block, and for each top-level block its range in the
   * text and in the markdown.
   */
  class Result(val text: SpannableStringBuilder, val trailingMargin: Float, val blocks: List<IntArray>)

  /**
   * A new Visitor on each call, so a renderer can be reused; the trailing margin is whatever
   * pendingBottom the last block left behind.
   */
  fun render(markdown: String, config: ParserConfig): Result {
    val visitor = Visitor()
    MarkdownParser.parse(markdown, config).accept(visitor)
    return Result(visitor.out, visitor.pendingBottom, visitor.blocks)
  }

  private inner class Visitor : AbstractVisitor() {
    val out = SpannableStringBuilder()
    val blocks = ArrayList<IntArray>()
    /**
     * The last block's bottom margin, held until the next newLine turns it into spacing; whatever
     * remains at the end is returned as trailingMargin.
     */
    var pendingBottom = 0f
    /**
     * The style of the block being visited, which inline spans take; textBlock swaps it in and
     * restores it afterwards.
     */
    private var block = BlockStyle.of(style.paragraph)
    /**
     * -1 outside lists and 0 in a top-level list, so inList is true at any depth.
     */
    private var listDepth = -1
    private var quoteDepth = 0
    /**
     * Counts task items across the whole document, and each TaskListSpan takes the next value as
     * the index that toggleTask works with.
     */
    private var taskIndex = 0
    /**
     * The next number for each open list, innermost last; -1 marks a bullet list.
     */
    private val numbers = ArrayList<Int>()

    private val inList get() = listDepth >= 0

    /**
     * An empty inclusive span at the end grows as text is appended inside it.
     */
    private fun open(span: Any) = out.setSpan(span, out.length, out.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

    private fun close(span: Any) {
      val start = out.getSpanStart(span)
      // Fixed as exclusive at the current end so later text doesn't join it; a span that received
      // no text is removed.
      if (start < out.length) out.setSpan(span, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) else out.removeSpan(span)
    }

    private fun wrap(spans: List<Any>, body: () -> Unit) {
      // Opened in order, so the first span applies first and later ones override it.
      spans.forEach(::open)
      body()
      spans.forEach(::close)
    }

    /** Starts a line for a block, after the last block's bottom margin and this one's top. */
    private fun newLine(marginTop: Float) {
      // The first block starts at the top with no leading gap, so its marginTop is ignored.
      if (out.isEmpty()) return
      if (out[out.length - 1] != '\n') out.append('\n')
      // Margins add up rather than collapse: a paragraph's 12 bottom followed by a heading's 20
      // top gives 32. In lists only the pending bottom counts.
      val gap = pendingBottom + if (inList) 0f else marginTop
      pendingBottom = 0f
      if (gap > 0f) {
        // Searches from before the newline just appended, so the span starts on the previous
        // block's last line, e.g. out "ab\ncd\n" gives lineStart 3.
        val lineStart = TextUtils.lastIndexOf(out, '\n', out.length - 2) + 1
        out.setSpan(ExtraLineSpacingSpan(gap), lineStart, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }

    private fun textBlock(textStyle: TextStyle, marginTop: Float, lineHeight: Float, align: TextAlign?, extra: List<Any>, body: () -> Unit) {
      newLine(marginTop)
      val saved = block
      block = BlockStyle.of(textStyle)
      val spans = mutableListOf<Any>(BlockColorSpan(block, context))
      // A line height of 0 or less adds no span and keeps the font's own height.
      if (lineHeight > 0f) spans += FixedLineHeightSpan(lineHeight)
      // AUTO adds no alignment span and keeps the default alignment.
      if (align != null && align != TextAlign.AUTO) spans += AlignmentSpan.Standard(align.alignment)
      wrap(spans + extra, body)
      block = saved
      // Inside lists the bottom margin is dropped so items stay close together.
      pendingBottom = if (inList) 0f else textStyle.marginBottom
    }

    override fun visit(document: Document) {
      var child = document.firstChild
      while (child != null) {
        val next = child.next
        val before = out.length
        child.accept(this)
        // Skips the newline that newLine put before the block, so the range starts at its first
        // character.
        val start = if (before < out.length && out[before] == '\n') before + 1 else before
        val spans = child.sourceSpans
        // Blocks with no source spans, or that added no text, get no entry.
        if (spans.isNotEmpty() && start < out.length) {
          val last = spans.last()
          // The source end is the last span's start plus its length.
          blocks += intArrayOf(start, out.length, spans.first().inputIndex, last.inputIndex + last.length)
        }
        child = next
      }
    }

    override fun visit(paragraph: Paragraph) {
      // A paragraph holding only an image or display math is drawn as that block instead of as
      // text.
      val only = paragraph.firstChild?.takeIf { it.next == null }
      if (only is Image) return blockImage(only)
      if (only is MathNode && only.display) return displayMath(only)
      val st = style.paragraph
      textBlock(st, st.marginTop, st.lineHeight, st.textAlign, emptyList()) { visitChildren(paragraph) }
    }

    override fun visit(heading: Heading) {
      // Levels outside 1 to 6 use the nearest heading style.
      val st = style.headings[(heading.level - 1).coerceIn(0, 5)]
      textBlock(st, st.marginTop, st.lineHeight, st.textAlign, listOf(HeadingSpan(heading.level))) { visitChildren(heading) }
    }

    override fun visit(codeBlock: FencedCodeBlock) = codeBlock(codeBlock.literal)

    override fun visit(codeBlock: IndentedCodeBlock) = codeBlock(codeBlock.literal)

    override fun visit(htmlBlock: HtmlBlock) {
      val st = style.paragraph
      // HTML is shown as its raw source in paragraph style and gets no alignment.
      textBlock(st, st.marginTop, st.lineHeight, null, emptyList()) { out.append(htmlBlock.literal.trimEnd('\n')) }
    }

    private fun codeBlock(literal: String) {
      val st = style.codeBlock
      // One rounded box for the whole block: each line draws its slice, the box reaching past the
      // lines that are not the block's first or last.
      val background = object : LineBackgroundSpan {
        override fun drawBackground(
          canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
          text: CharSequence, start: Int, end: Int, lineNumber: Int,
        ) {
          val spanned = text as Spanned
          val inset = st.borderWidth / 2
          // Only the block's first line insets the box's top; other lines raise it by radius plus
          // border width, and likewise for the bottom. Clipped to its own line, each inner line
          // then shows only straight sides, so the lines join into one rounded box.
          val beyond = st.borderRadius + st.borderWidth
          val box = RectF(left + inset, if (start <= spanned.getSpanStart(this)) top + inset else top - beyond,
            right - inset, if (end >= spanned.getSpanEnd(this)) bottom - inset else bottom + beyond)
          // The paint is shared with text drawing, so its colour, style and stroke width are saved
          // here and restored afterwards.
          val color = paint.color
          val paintStyle = paint.style
          val strokeWidth = paint.strokeWidth
          canvas.save()
          canvas.clipRect(left, top, right, bottom)
          paint.color = st.backgroundColor
          canvas.drawRoundRect(box, st.borderRadius, st.borderRadius, paint)
          if (st.borderWidth > 0f) {
            paint.color = st.borderColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = st.borderWidth
            canvas.drawRoundRect(box, st.borderRadius, st.borderRadius, paint)
          }
          canvas.restore()
          paint.color = color
          paint.style = paintStyle
          paint.strokeWidth = strokeWidth
        }
      }
      // The padding becomes a leading margin, so the code starts inside the box.
      textBlock(st, st.marginTop, st.lineHeight, null, listOf(background, LeadingMarginSpan.Standard(st.padding.toInt()))) {
        // Trailing newlines are trimmed so the block doesn't end with an empty line.
        out.append(literal.trimEnd('\n'))
      }
    }

    private fun blockImage(image: Image) {
      val st = style.image
      newLine(st.marginTop)
      inlineObject(ImageSpan(image.destination, textOf(image), st.height.toInt(), st.borderRadius, true))
      pendingBottom = if (inList) 0f else st.marginBottom
    }

    private fun displayMath(math: MathNode) {
      val st = style.math
      newLine(st.marginTop)
      val spans = mutableListOf<Any>(AbsoluteSizeSpan(st.fontSize.toInt()), LeadingMarginSpan.Standard(st.padding.toInt()))
      // A colour of 0 adds no span and keeps the inherited colour; the same holds for the
      // background.
      if (st.color != 0) spans += ForegroundColorSpan(st.color)
      if (st.backgroundColor != 0) spans += BackgroundColorSpan(st.backgroundColor)
      val align = TextAlign.from(st.textAlign)
      if (align != TextAlign.AUTO) spans += AlignmentSpan.Standard(align.alignment)
      wrap(spans) { out.append(math.latex) }
      pendingBottom = if (inList) 0f else st.marginBottom
    }

    override fun visit(blockQuote: BlockQuote) {
      newLine(0f)
      // The sizes are 3 and 12 dp in pixels, e.g. 6 and 24 at density 2; the depth is read before
      // the increment, so the outermost quote gets 0.
      val span = BlockSpan(quoteDepth, Color.LTGRAY, (3 * density).toInt(), (12 * density).toInt())
      quoteDepth++
      wrap(listOf(span)) { visitChildren(blockQuote) }
      quoteDepth--
    }

    override fun visit(bulletList: BulletList) = list(-1, bulletList)

    /**
     * A missing start number counts from 1; bullet lists pass -1 and get no numbers.
     */
    override fun visit(orderedList: OrderedList) = list(orderedList.markerStartNumber ?: 1, orderedList)

    private fun list(firstNumber: Int, list: Node) {
      listDepth++
      numbers += firstNumber
      visitChildren(list)
      numbers.removeAt(numbers.size - 1)
      // Leaving the outermost list sets the gap below it to the paragraph's bottom margin, since
      // its items left none.
      listDepth--
      if (!inList) pendingBottom = style.paragraph.marginBottom
    }

    override fun visit(listItem: ListItem) {
      newLine(0f)
      // Depth 0 gets one step of indent, and each nested level adds another.
      val indent = (listDepth + 1) * step
      val marker = listItem.firstChild as? TaskListItemMarker
      val number = numbers.last()
      val span = when {
        // Task items take the next document-wide task index; in an ordered list they take no
        // number and don't advance it.
        marker != null -> TaskListSpan(style.checkedStyle, style.uncheckedStyle, indent, context, cache, taskIndex++, marker.isChecked)
        // Writes the next number back, e.g. a list starting at 3 numbers its items 3, 4, 5.
        number >= 0 -> OrderedListItemSpan(listDepth, indent, step, number).also { numbers[numbers.size - 1] = number + 1 }
        else -> ListItemSpan(listDepth, indent, step)
      }
      val start = out.length
      wrap(listOf(span)) { visitChildren(listItem) }
      if (marker?.isChecked == true) {
        // The item's own line, not its nested items, takes the checked look.
        val end = TextUtils.indexOf(out, '\n', start).let { if (it < 0) out.length else it }
        val checked = style.checkedStyle
        if (checked.checkedColor != 0) out.setSpan(ForegroundColorSpan(checked.checkedColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (checked.isStrikethrough) out.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }

    override fun visit(thematicBreak: ThematicBreak) {
      newLine(0f)
      // A rule is one object character drawn by RuleReplacementSpan in a fixed light grey, with
      // its sizes scaled by density.
      inlineObject(RuleReplacementSpan(0xFFE0E0E0.toInt(), density, 8 * density, 8 * density))
    }

    override fun visit(text: Text) {
      out.append(text.literal)
    }

    override fun visit(softLineBreak: SoftLineBreak) {
      // Soft breaks join lines with a space, just as markdown reflows them.
      out.append(' ')
    }

    override fun visit(hardLineBreak: HardLineBreak) {
      // A hard break keeps a real newline inside the block.
      out.append('\n')
    }

    override fun visit(htmlInline: HtmlInline) {
      // Inline HTML is shown as its source text.
      out.append(htmlInline.literal)
    }

    override fun visit(code: Code) {
      // The code font comes from the current block's style through the cache.
      val spans = mutableListOf<Any>(BlockFontSpan(cache, block))
      if (style.code.backgroundColor != 0) spans += BackgroundColorSpan(style.code.backgroundColor)
      // Added only when the border colour isn't fully transparent; the span draws nothing itself,
      // and EnrichedTextView strokes it.
      if (Color.alpha(style.code.borderColor) != 0) spans += CodeBorderSpan(style.code.borderColor, density)
      wrap(spans) { out.append(code.literal) }
    }

    override fun visit(emphasis: Emphasis) {
      val st = style.emphasis
      val spans = mutableListOf<Any>()
      if (st.fontFamily.isNotEmpty()) spans += TypefaceSpan(st.fontFamily)
      // Any font style other than normal becomes italic.
      if (st.fontStyle != "normal") spans += StyleSpan(Typeface.ITALIC)
      st.color?.let { spans += ForegroundColorSpan(it) }
      wrap(spans) { visitChildren(emphasis) }
    }

    /**
     * Bold's typeface also depends on the current block's style.
     */
    override fun visit(strongEmphasis: StrongEmphasis) = wrap(listOf(BlockTypefaceSpan(cache, block))) { visitChildren(strongEmphasis) }

    override fun visit(link: Link) {
      val spans = mutableListOf<Any>(LinkSpan(link.destination, style.link, style.linkVariants))
      if (style.link.fontFamily.isNotEmpty()) spans += TypefaceSpan(style.link.fontFamily)
      wrap(spans) { visitChildren(link) }
    }

    override fun visit(image: Image) {
      val size = style.inlineImage.size.toInt()
      // Inline images use the inline size and no corner radius.
      inlineObject(ImageSpan(image.destination, textOf(image), size, 0f, false))
    }

    override fun visit(customNode: CustomNode) {
      // Task markers add nothing, since the list item's span shows the checkbox; other custom
      // nodes render just their children.
      when (customNode) {
        is Strikethrough -> wrap(listOf(StrikeThroughSpan(0))) { visitChildren(customNode) }
        is Ins -> wrap(listOf(ColoredUnderlineSpan(style.underline.color))) { visitChildren(customNode) }
        is Highlight -> wrap(listOf(BackgroundStyleSpan(cache, block))) { visitChildren(customNode) }
        is Spoiler -> wrap(listOf(SpoilerSpan(cache, block), AlphaSpan())) { visitChildren(customNode) }
        is MathNode -> {
          val color = style.inlineMath.color
          // Inline math shows its LaTeX source as text, coloured only when a colour is set.
          wrap(if (color != 0) listOf(ForegroundColorSpan(color)) else emptyList()) { out.append(customNode.latex) }
        }
        is TaskListItemMarker -> Unit
        else -> visitChildren(customNode)
      }
    }

    private fun inlineObject(span: Any) {
      val start = out.length
      // U+FFFC, the object replacement character, gives the span one character to cover and
      // replace when drawn.
      out.append('\uFFFC')
      out.setSpan(span, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
  }

  /** Inline code's outline, of this colour and width, which the view draws around the code on each line. */
  class CodeBorderSpan(val color: Int, val width: Float)

  /** An underline in the given colour (0 keeps the text's). */
  private class ColoredUnderlineSpan(private val color: Int) : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
      // The base underline is applied first, and only then is its colour swapped.
      super.updateDrawState(ds)
      if (color != 0) TextPaintUtils.setUnderlineColor(ds, color)
    }
  }
}
