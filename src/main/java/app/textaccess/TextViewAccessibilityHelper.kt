package app.textaccess

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import android.graphics.Rect
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.core.view.ViewCompat
import spans.BlockSpan
import spans.HeadingSpan
import spans.ImageSpan
import spans.LinkSpan
import spans.ListItemSpan
import spans.OrderedListItemSpan

/**
 * Accessibility helper for TextView that exposes semantic elements.
 *
 * Encapsulates all virtual view state and logic:
 * - Virtual view data model (`visibleStart`/`visibleEnd` for on-screen bounds)
 * - Priority-based hit detection
 * - TalkBack navigation via per-item node population
 * - Heading, link, list, and image roles, and the link click action
 * - Lazy accessibility refresh on TalkBack interaction
 *
 * **Important**: Virtual views are dynamic. They are refreshed lazily when accessibility
 * interactions occur to ensure correct bounds.
 *
 * @property textView The TextView this helper provides accessibility for
 */
class TextViewAccessibilityHelper(
    /** The TextView this helper provides accessibility for */
    private val textView: TextView
) : ExploreByTouchHelper(textView) {
    private var itemsDirty = false
    private var layoutHash: Int = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var items: List<AccessibilityItem> = emptyList()
    private var strings = AccessibilityStrings()

    /**
     * List item metadata for accessibility.
     *
     * Stores whether item is ordered, its number (for ordered lists), and nesting depth.
     *
     * @property isOrdered Whether this is an ordered (numbered) list item
     * @property itemNumber The number of this item in an ordered list (1-based)
     * @property depth The nesting depth (0 for top-level items)
     */
    data class ListItemInfo(
        val isOrdered: Boolean,
        val itemNumber: Int,
        val depth: Int
    )

    /**
     * Intermediate data structure for span collection.
     *
     * Used to gather span information before creating virtual views.
     *
     * @property start Start offset in text
     * @property end End offset in text
     * @property headingLevel Heading level (0 = not a heading)
     * @property linkUrl The URL (null if not a link)
     * @property imageAltText The alt text (null if not an image)
     */
    private data class SpanRange(
        val start: Int,
        val end: Int,
        val headingLevel: Int = 0,
        val linkUrl: String? = null,
        val imageAltText: String? = null
    )

    /**
     * Represents an accessibility element.
     *
     * Encapsulates a section of text that can be announced by accessibility services.
     * Further context is available in [HeadingSpan], [LinkSpan], [ListItemSpan], and [ImageSpan].
     *
     * @property id Unique semantic identifier (equals array index in items list)
     * @property text The trimmed text content to be read by TalkBack
     * @property start The start offset in the underlying text
     * @property end The end offset in the underlying text
     * @property visibleStart The start offset used for on-screen bounds
     * @property visibleEnd The end offset used for on-screen bounds
     * @property headingLevel The heading level (0 = not a heading)
     * @property linkUrl The URL this link points to (null if not a link)
     * @property listInfo List item metadata (null if not a list item)
     * @property imageAltText The alt text for the image (null if not an image)
     */
    data class AccessibilityItem(
        val id: Int,
        val text: String,
        val start: Int,
        val end: Int,
        val visibleStart: Int = start,
        val visibleEnd: Int = end,
        val headingLevel: Int = 0,
        val linkUrl: String? = null,
        val listInfo: ListItemInfo? = null,
        val imageAltText: String? = null
    ) {
        /** True if this is a heading. */
        val hasHeading: Boolean get() = headingLevel > 0
        /** True if this represents an image. */
        val hasImage: Boolean get() = imageAltText != null
        /** True if this is a link. */
        val hasLink: Boolean get() = linkUrl != null
        /** True if this is a list item. */
        val hasListInfo: Boolean get() = listInfo != null
    }

    override fun getVirtualViewAt(x: Float, y: Float): Int {
        refreshItemsIfDirty()
        if (items.isEmpty()) return HOST_ID

        val offset = getOffsetForPoint(x, y)
        // The end is exclusive. When several items contain the offset, the lowest priority value
        // wins, and ties go to the earlier item.
        val item = items.filter { offset in it.start..<it.end }
            .minByOrNull { getItemPriority(it) }
        if (item != null) return item.id

        // Fallback to nearest item
        val nearest = items.minByOrNull { distanceToItem(it, offset) }
        return nearest?.id ?: HOST_ID
    }

    override fun getVisibleVirtualViews(ids: MutableList<Int>) {
        refreshItemsIfDirty()
        for (item in items) {
            ids.add(item.id)
        }
    }

    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        // Ids equal list indexes, and an unknown id reports the action as not handled.
        val item = items.getOrNull(virtualViewId) ?: return false
        when (action) {
            AccessibilityNodeInfo.ACTION_CLICK -> {
                if (item.hasLink) {
                    val spanned = textView.text as? Spanned ?: return false
                    val linkSpans = spanned.getSpans(
                        item.start,
                        item.end,
                        LinkSpan::class.java
                    )
                    // When several links overlap the item, only the first returned one is clicked.
                    val linkSpan = linkSpans.firstOrNull()
                    if (linkSpan != null) {
                        linkSpan.onClick(textView)
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onPopulateNodeForHost(host: AccessibilityNodeInfoCompat) {
        super.onPopulateNodeForHost(host)
        refreshItemsIfDirty()

        // Applied only when there are items; otherwise the host node is left as super set it.
        if (items.isNotEmpty()) {
            host.setScreenReaderFocusable(false)
            host.setFocusable(false)
            host.setText(null)
            host.setContentDescription(null)
        }
    }

    override fun onPopulateNodeForVirtualView(id: Int, node: AccessibilityNodeInfoCompat) {
        val item = items.getOrNull(id)
        // A stale or out-of-range id gets empty text and an empty rect.
        if (item == null) {
            node.setContentDescription("")
            node.setBoundsInParent(Rect())
            return
        }

        node.setText(item.text)
        node.setContentDescription(item.text)
        node.setFocusable(true)
        node.setScreenReaderFocusable(true)
        node.setBoundsInParent(getItemBounds(item))

        populateNodeRole(node, item)
    }

    /**
     * Invalidates and refreshes accessibility items.
     */
    fun refreshItems() {
        // Set before the layout check so a deferred rebuild, or the next call that refreshes,
        // still sees the flag.
        itemsDirty = true
        val layout = textView.layout
        // No layout yet, so items cannot be measured. The rebuild is deferred to the next global
        // layout.
        if (layout == null) {
            addLayoutListener()
            return
        }

        refreshItemsIfDirty()
        invalidateRoot()
    }

    /**
     * Sets the accessibility strings used for list and block descriptions.
     *
     * @param value The new strings
     */
    fun setStrings(value: AccessibilityStrings) {
        // Equal strings leave the items untouched.
        if (strings == value) return
        strings = value
        refreshItems()
    }

    // Item construction

    private fun buildItems(): List<AccessibilityItem> {
        val spanned = textView.text as? Spanned ?: return emptyList()
        if (spanned.isEmpty()) return emptyList()
        val text = spanned.toString()

        val result = ArrayList<AccessibilityItem>()
        // Ids are assigned sequentially across all lines, so each id equals the item's index in
        // items. onPerformActionForVirtualView and onPopulateNodeForVirtualView rely on this for
        // getOrNull.
        var id = 0

        val spanAnnotations = collectSpans(spanned)

        // Process text by line, splitting out annotated spans
        var offset = 0
        while (offset < text.length) {
            val lineEnd = text.indexOf('\n', offset)
                .let { if (it == -1) text.length else it + 1 } // Include newline

            val lineText = text.substring(offset, lineEnd).trim()
            if (lineText.isNotEmpty()) {
                // Find spans that intersect this line
                val lineSpans = spanAnnotations.filter {
                    // Both ends are half-open, so a span that ends exactly at the line start is
                    // not counted.
                    it.start < lineEnd && it.end > offset
                }

                if (lineSpans.isEmpty()) {
                    // Plain text line - single virtual view for whole line
                    result.add(createTextItem(id++, lineText, offset, lineEnd, text, spanned))
                } else {
                    // Annotated spans - split into text and annotated parts
                    id = collectItemsInRange(result, spanned, text, offset, lineEnd, lineSpans, id)
                }
            }

            offset = lineEnd
        }

        return if (result.isNotEmpty()) {
            result
        } else {
            // Fallback: single virtual view for entire text
            listOf(AccessibilityItem(0, text.trim(), 0, spanned.length))
        }
    }

    private fun collectSpans(spanned: Spanned): List<SpanRange> {
        val headings = spanned.getSpans(0, spanned.length, HeadingSpan::class.java)
            .map { heading ->
                SpanRange(spanned.getSpanStart(heading), spanned.getSpanEnd(heading), heading.level)
            }
        val links = spanned.getSpans(0, spanned.length, LinkSpan::class.java)
            .map { link ->
                SpanRange(spanned.getSpanStart(link), spanned.getSpanEnd(link), linkUrl = link.url)
            }
        val images = spanned.getSpans(0, spanned.length, ImageSpan::class.java)
            .map { image ->
                SpanRange(spanned.getSpanStart(image), spanned.getSpanEnd(image), imageAltText = image.altText)
            }
        // The sort is stable, so at an equal start headings come before links and links before
        // images. With the skip in collectItemsInRange, a heading therefore hides a link that
        // begins at the same offset.
        return (headings + links + images).sortedWith(compareBy { it.start })
    }

    private fun collectItemsInRange(
        result: MutableList<AccessibilityItem>,
        spanned: Spanned,
        text: String,
        lineStart: Int,
        lineEnd: Int,
        spanAnnotations: List<SpanRange>,
        startId: Int
    ): Int {
        var id = startId
        var offset = lineStart

        for (span in spanAnnotations) {
            // Spans starting before the current position are skipped, so among overlapping spans
            // only the earliest one produces an item. A span also gets no item if it started on an
            // earlier line.
            if (span.start < offset) continue

            // Add text before this span if significant
            if (offset < span.start) {
                val prefix = text.substring(offset, span.start).trim()
                // Text between spans is kept only if it has a letter or digit. In "A, B" with
                // links on A and B, the ", " is dropped.
                if (prefix.isNotEmpty() && prefix.any { it.isLetterOrDigit() }) {
                    result.add(createTextItem(id++, prefix, offset, span.start, text, spanned))
                }
            }

            // Add the annotated span item (heading, link or image)
            val spanText = span.imageAltText ?: spanned.subSequence(span.start, span.end).toString().trim()
            if (spanText.isNotEmpty()) {
                result.add(createSpanItem(id++, spanText, span, spanned))
            }

            offset = span.end
        }

        // Add remaining text
        if (offset < lineEnd) {
            val suffix = text.substring(offset, lineEnd).trim()
            if (suffix.isNotEmpty() && suffix.any { it.isLetterOrDigit() }) {
                result.add(createTextItem(id++, suffix, offset, lineEnd, text, spanned))
            }
        }

        return id
    }

    private fun createTextItem(
        id: Int,
        itemText: String,
        offset: Int,
        end: Int,
        fullText: String,
        spanned: Spanned
    ): AccessibilityItem {
        return AccessibilityItem(
            id = id,
            text = itemText,
            start = offset,
            end = end,
            visibleStart = VisibleRange.visibleStart(fullText, offset, end),
            visibleEnd = VisibleRange.visibleEnd(fullText, offset, end),
            listInfo = findListInfo(spanned, offset, true)
        )
    }

    private fun createSpanItem(
        id: Int,
        itemText: String,
        span: SpanRange,
        spanned: Spanned
    ): AccessibilityItem {
        // List info only for spans that are neither headings nor images
        val listInfo = if (span.headingLevel <= 0 && span.imageAltText == null) {
            // Links pass false, so a link anywhere inside a list item still carries the item's
            // list info. Plain text must sit at the item's start.
            findListInfo(spanned, span.start, span.linkUrl == null)
        } else {
            null
        }

        return AccessibilityItem(
            id = id,
            text = itemText,
            start = span.start,
            end = span.end,
            headingLevel = span.headingLevel,
            linkUrl = span.linkUrl,
            listInfo = listInfo,
            imageAltText = span.imageAltText
        )
    }

    // Utility methods

    private fun distanceToItem(item: AccessibilityItem, offset: Int) = when {
        offset < item.start -> item.start - offset
        // The end is exclusive, so an offset equal to end counts as 1 away. For an item 10..15,
        // offsets 9 and 15 are both at distance 1.
        offset >= item.end -> offset - item.end + 1
        else -> 0
    }

    private fun getOffsetForPoint(x: Float, y: Float): Int {
        val layout = textView.layout ?: return 0
        // Clamped because a y above or below the text would otherwise name a nonexistent line.
        val line = layout.getLineForVertical(y.toInt() - textView.paddingTop).coerceIn(0, layout.lineCount - 1)
        return layout.getOffsetForHorizontal(line, x - textView.paddingLeft)
    }

    private fun getItemPriority(item: AccessibilityItem): Int =
        when {
            // A link wins over the heading, list or text item that also contains the point.
            item.hasLink -> 0    // Links are highest priority
            item.hasImage -> 1   // Images are second priority
            item.hasHeading -> 2 // Headings are third priority
            item.hasListInfo -> 3 // List items are fourth priority
            else -> 4            // Normal text is lowest priority
        }

    private fun getListLabel(listInfo: ListItemInfo): String {
        val nested = listInfo.depth > 0
        return if (listInfo.isOrdered) {
            val template = if (nested) strings.nestedOrderedListItemTemplate else strings.orderedListItemTemplate
            // "{n}" in the template is replaced by the item number, e.g. "Item {n}" becomes "Item
            // 3".
            template.replace("{n}", listInfo.itemNumber.toString())
        } else {
            if (nested) strings.nestedListItemLabel else strings.listItemLabel
        }
    }

    private fun appendLabel(primary: String, label: String?): String {
        return if (label == null) primary else "$primary, $label"
    }

    private fun getSpanRoleLabel(item: AccessibilityItem): String? {
        val spanned = textView.text as? Spanned ?: return null
        if (spanned.isEmpty()) return null
        // The anchor is clamped into the text so the one-character span query stays in range.
        val anchorOffset = item.start.coerceIn(0, spanned.length - 1).coerceAtLeast(0)
        if (anchorOffset >= spanned.length) return null
        val spans = spanned.getSpans(anchorOffset, anchorOffset + 1, BlockSpan::class.java)
        if (spans.isEmpty()) return null
        // The deepest block span decides between the nested and top-level label.
        val maxDepth = spans.maxOf { it.depth }
        return if (maxDepth >= 1) {
            strings.nestedBlockLabel
        } else {
            strings.blockLabel
        }
    }

    private fun populateNodeRole(node: AccessibilityNodeInfoCompat, item: AccessibilityItem) {
        item.listInfo?.let { list ->
            node.setCollectionItemInfo(
                AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(list.itemNumber - 1, 1, 0, 1, false, false)
            )
        }
        val spanLabel = getSpanRoleLabel(item)
        when {
            item.hasHeading -> {
                node.setHeading(true)
                spanLabel?.let { node.setRoleDescription(it) }
            }
            item.hasImage -> {
                node.setRoleDescription(appendLabel("image", spanLabel))
            }
            item.hasLink -> {
                node.setClickable(true)
                node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
                // A link inside a list item reads as "link, " followed by the list label.
                val linkRole = item.listInfo?.let { "link, ${getListLabel(it)}" } ?: "link"
                node.setRoleDescription(appendLabel(linkRole, spanLabel))
            }
            item.hasListInfo -> {
                node.setRoleDescription(appendLabel(getListLabel(item.listInfo!!), spanLabel))
            }
            else -> {
                spanLabel?.let { node.setRoleDescription(it) }
            }
        }
    }

    private fun findListInfo(spanned: Spanned, offset: Int, atItemStartOnly: Boolean): ListItemInfo? {
        val listSpans = spanned.getSpans(offset, offset + 1, ListItemSpan::class.java)
        // With nested list items, the deepest span at the offset decides.
        val listSpan = listSpans.maxByOrNull { it.depth }

        if (listSpan != null) {
            if (atItemStartOnly) {
                // Only the start of a list item (after leading whitespace) carries its list info
                val spanStart = spanned.getSpanStart(listSpan)
                // The scan for the first non-whitespace character stops after 10 characters. If
                // all of them are whitespace, textStart falls back to spanStart.
                val spanEnd = minOf(spanStart + 10, spanned.length)
                val textStart = (spanStart until spanEnd).firstOrNull { !spanned[it].isWhitespace() } ?: spanStart
                // Only an item that starts within one character of the list item's first
                // non-whitespace character gets list info when the flag is set. For a span at 20
                // with text "  Foo", textStart is 22, so offsets 22 and 23 qualify and 24 returns
                // null.
                if (offset > textStart + 1) {
                    return null
                }
            }
            val isOrdered = listSpan is OrderedListItemSpan
            // Unordered items use number 0.
            val itemNumber = if (listSpan is OrderedListItemSpan) listSpan.itemNumber else 0
            val depth = listSpan.depth
            return ListItemInfo(isOrdered, itemNumber, depth)
        }

        return null
    }

    private fun getItemBounds(item: AccessibilityItem): Rect {
        val layout = textView.layout ?: return Rect()
        val startOffset = item.visibleStart
        val endOffset = item.visibleEnd

        val startLine = layout.getLineForOffset(startOffset)
        // Uses endOffset - 1 because end is exclusive and may sit just past a newline. For an item
        // 0..11 with '\n' at 10, offset 11 lies on the next line but 10 does not. maxOf keeps an
        // empty item on its start line.
        val endLine = layout.getLineForOffset(maxOf(startOffset, endOffset - 1))

        return if (startLine == endLine) {
            getSingleLineBounds(startOffset, endOffset, startLine)
        } else {
            getMultiLineBounds(startOffset, startLine, endLine)
        }
    }

    private fun getSingleLineBounds(startOffset: Int, endOffset: Int, startLine: Int): Rect {
        val layout = textView.layout
        val left = layout.getPrimaryHorizontal(startOffset).toInt() + textView.paddingLeft
        var right = layout.getPrimaryHorizontal(endOffset).toInt() + textView.paddingLeft

        // Fallback for RTL or edge cases where endOffset X <= startOffset X on the same line
        if (right <= left) {
            right = layout.getLineRight(startLine).toInt() + textView.paddingLeft
        }

        return Rect(
            left,
            layout.getLineTop(startLine) + textView.paddingTop,
            right,
            layout.getLineBottom(startLine) + textView.paddingTop
        )
    }

    private fun getMultiLineBounds(startOffset: Int, startLine: Int, endLine: Int): Rect {
        val layout = textView.layout
        val startX = layout.getPrimaryHorizontal(startOffset).toInt() + textView.paddingLeft
        var maxRight = layout.getLineRight(startLine).toInt() + textView.paddingLeft
        var minLeft = startX

        // Scan intermediate and end lines so the bounding box encloses every line of the item.
        for (line in (startLine + 1)..endLine) {
            minLeft = minOf(minLeft, layout.getLineLeft(line).toInt() + textView.paddingLeft)
            maxRight = maxOf(maxRight, layout.getLineRight(line).toInt() + textView.paddingLeft)
        }

        return Rect(
            minOf(startX, minLeft),
            layout.getLineTop(startLine) + textView.paddingTop,
            maxRight,
            layout.getLineBottom(endLine) + textView.paddingTop
        )
    }

    private fun refreshItemsIfDirty() {
        val layout = textView.layout ?: return
        // Rebuilds only when refreshItems marked the items dirty or the layout's hash changed
        // since the last build.
        if (!itemsDirty && layoutHash == layout.hashCode()) return
        items = buildItems()
        itemsDirty = false
        layoutHash = layout.hashCode()
        updateImportance()
    }

    private fun updateImportance() {
        val hasItems = items.isNotEmpty()
        ViewCompat.setScreenReaderFocusable(textView, !hasItems)
        // The view is marked important only while it has items, and otherwise returns to AUTO.
        textView.importantForAccessibility = if (hasItems) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        }
    }

    private fun addLayoutListener() {
        // At most one listener is registered at a time.
        if (layoutListener != null) return
        val observer = textView.viewTreeObserver
        if (!observer.isAlive) return
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // The listener removes itself first, so it runs once per registration.
            removeLayoutListener()
            // Another path may already have rebuilt the items before this layout pass.
            if (!itemsDirty) return@OnGlobalLayoutListener
            refreshItemsIfDirty()
            invalidateRoot()
        }
        observer.addOnGlobalLayoutListener(layoutListener)
    }

    private fun removeLayoutListener() {
        val listener = layoutListener ?: return
        layoutListener = null
        val observer = textView.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnGlobalLayoutListener(listener)
        }
    }
}
