/*
 * Exercises the markdown text view under Robolectric. Each test builds a view through the shared
 * host from markdown and props. It then checks the resulting spans, drawn pixels, emitted event
 * payloads, clipboard contents or accessibility nodes. The extension helpers turn a span into the
 * text it covers and a text offset into coordinates taken from the laid-out Layout, so taps and
 * hovers land on real glyphs. Touch tests send down, optional waits and moves, then up, because a
 * long press is decided by the time that passes between those events. Events the host records are
 * read back by event name.
 */
package com.swmansion.enriched.markdown

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.Selection
import android.text.Spanned
import android.text.TextPaint
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import app.spoiler.SelectionMenu
import app.spoiler.SpoilerMovementMethod
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import linkevents.LinkLongPressEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import richtext.style.StyleParser
import richtext.style.TextAlign
import span.TaskListSpan
import spans.AlphaSpan
import spans.BlockColorSpan
import spans.BlockSpan
import spans.BlockTypefaceSpan
import spans.HeadingSpan
import spans.ImageSpan
import spans.LinkSpan
import spans.ListItemSpan
import spans.OrderedListItemSpan
import spans.SpoilerSpan
import spans.StrikeThroughSpan
import style.StyleConfig
import tasklist.MarkdownCheckboxToggler
import tasklist.TaskListSpans

/**
 * Native graphics mode makes Robolectric rasterize real pixels, which the border test reads back
 * from a Bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarkdownTextViewTest {
  /**
   * JUnit makes a new test-class instance for every test method, so each test gets its own host
   * and sees only the events its own views sent.
   */
  private val host = MarkdownHost()
  /**
   * Typed manager lookup, used to call measure and updateProperties directly, bypassing view
   * creation.
   */
  private val manager = host.manager<EnrichedTextView>("EnrichedMarkdownText")

  /**
   * Every view made here gets tag 7, which the long-press test later finds on the emitted event;
   * extra props are passed after the markdown prop.
   */
  private fun view(markdown: String, vararg props: Pair<String, Any?>): EnrichedTextView =
    host.create("EnrichedMarkdownText", 7, "markdown" to markdown, *props)

  /**
   * Returns all spans of type T over the whole text, sorted by start offset, so first() and list
   * comparisons follow reading order rather than the order getSpans hands back.
   */
  private inline fun <reified T> EnrichedTextView.spans(): List<T> =
    (text as Spanned).let { s -> s.getSpans(0, s.length, T::class.java).sortedBy { s.getSpanStart(it) } }

  /**
   * Text covered by a span; for example, the markdown strikethrough over ~~gone~~ yields "gone".
   */
  private fun EnrichedTextView.range(span: Any) = (text as Spanned).let { it.subSequence(it.getSpanStart(span), it.getSpanEnd(span)).toString() }

  /**
   * One pixel right of the offset's leading edge, so a tap falls inside that character rather than
   * on its boundary with the previous one; coordinates are in layout space and ignore padding.
   */
  private fun EnrichedTextView.xOf(offset: Int) = layout.getPrimaryHorizontal(offset) + 1f

  /**
   * Two pixels below the top of the offset's line keeps the point inside that line; callers add
   * any top padding themselves, as the touch-exploration test does with 300.
   */
  private fun EnrichedTextView.yOf(offset: Int) = layout.getLineTop(layout.getLineForOffset(offset)) + 2f

  @Test
  fun rendersEveryElementWithItsStyle() {
    // One document containing every inline and block element; the underline flag makes ++under++
    // parse, and the style map overrides only the h1 size and the strong colour.
    val view = view(
      "# Title\n\nSome **bold**, *it*, ++under++, ~~gone~~, `code`, ==mark==, [link](https://a.b) and \$x^2\$.\n\n" +
        "> quoted\n\n- one\n  1. first\n\n```\nval x = 1\n```\n\n---\n\n![pic](file:///none.png)\n\n\$\$E=mc^2\$\$",
      "md4cFlags" to mapOf("underline" to true),
      "markdownStyle" to mapOf("h1" to mapOf("fontSize" to 40), "strong" to mapOf("color" to 0xFFFF0000.toDouble())),
    )
    val text = view.text.toString()
    // Markers are stripped and each block ends in one newline, so the blank lines between blocks
    // leave no trace in the shown text.
    assertTrue(text.startsWith("Title\nSome bold, it, under, gone, code, mark, link and x^2.\nquoted\none\nfirst\nval x = 1\n"))
    // Display math comes last and only its content remains.
    assertTrue(text.endsWith("\nE=mc^2"))
    assertEquals(1, view.spans<HeadingSpan>().single().level)
    val heading = view.spans<BlockColorSpan>().first()
    // The heading size is read by letting its colour span update a fresh paint, where the 40 from
    // the style appears as textSize.
    assertEquals(40f, TextPaint().also { heading.updateMeasureState(it) }.textSize, 0.01f)
    // single() also asserts that no other run in the document, such as code or mark, carries this
    // span type.
    val strong = view.spans<BlockTypefaceSpan>().single()
    assertEquals("bold", view.range(strong))
    assertEquals(0xFFFF0000.toInt(), TextPaint().also { strong.updateDrawState(it) }.color)
    assertEquals("it", view.range(view.spans<StyleSpan>().single { it.style == Typeface.ITALIC }))
    assertEquals("gone", view.range(view.spans<StrikeThroughSpan>().single()))
    assertEquals("https://a.b", view.spans<LinkSpan>().single().url)
    assertEquals("quoted", view.range(view.spans<BlockSpan>().single()))
    // Depth counts nesting: the bullet is at 0 and the ordered item nested under it is at 1.
    assertEquals(listOf(0, 1), view.spans<ListItemSpan>().map { it.depth })
    assertEquals(1, view.spans<OrderedListItemSpan>().single().itemNumber)
    assertEquals("pic", view.spans<ImageSpan>().single().altText)
  }

  @Test
  fun managerMeasuresTheShownTextElseTheMarkdownProps() {
    val md = "# Title\n\nOne paragraph.\n\nAnother paragraph here.\n\n- a\n- b"
    val view = host.create<EnrichedTextView>("EnrichedMarkdownText", 141, "markdown" to md)
    // Measures with the width fixed at 1000 and the height unbounded, then reads the height out of
    // the packed measure result; local data may name a view by tag, and props may carry markdown.
    fun height(localData: Map<String, Any>?, props: Map<String, Any>?) = YogaMeasureOutput.getHeight(
      manager.measure(view.context, localData?.let { JavaOnlyMap.from(it) }, props?.let { JavaOnlyMap.from(it) }, null,
        1000f, YogaMeasureMode.EXACTLY, 5000f, YogaMeasureMode.UNDEFINED, null))
    // The view's pixel height divided by density, in the same units measure returns.
    val shown = view.height / view.resources.displayMetrics.density
    assertTrue(shown > 0f)
    // Given the tag, measure agrees with the shown view; the 0.5 tolerance absorbs rounding.
    assertEquals(shown, height(mapOf("viewTag" to 141), null), 0.5f)
    assertEquals(shown, height(null, mapOf("markdown" to md)), 0.5f)
    // A bigger paragraph font in props raises the height, so the props path really lays out the
    // text.
    assertTrue(height(null, mapOf("markdown" to md, "markdownStyle" to mapOf("paragraph" to mapOf("fontSize" to 40)))) > shown)
  }

  @Test
  fun codeBlockAndInlineCodeDrawTheirBorders() {
    // Draws the whole view into an ARGB bitmap and returns its pixels row by row.
    fun pixels(style: Map<String, Any>): IntArray {
      val view = view("Some `inline` text\n\n```\none\ntwo\n```", "markdownStyle" to style)
      val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      view.draw(Canvas(bitmap))
      return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
    }
    // True if any pixel's chosen channel beats half the sum of the other two by more than 100. For
    // example, pure red 255,0,0 gives 255 - 0 = 255, while the background with 238 in every
    // channel gives 238 - 238 = 0, and black text gives 0.
    fun IntArray.has(channel: (Int) -> Int) = any { channel(it) - (Color.red(it) + Color.green(it) + Color.blue(it) - channel(it)) / 2 > 100 }
    val code = mapOf("backgroundColor" to 0xFFEEEEEE.toDouble(), "color" to 0xFF000000.toDouble())
    // The code block gets a width-3 border and the inline code a border in the blue channel, so
    // both channels must show up somewhere.
    val bordered = pixels(mapOf("codeBlock" to code + mapOf("borderColor" to 0xFFFF0000.toDouble(), "borderWidth" to 3, "borderRadius" to 6,
      "padding" to 8), "code" to code + mapOf("borderColor" to 0xFF0000FF.toDouble())))
    assertTrue(bordered.has(Color::red))
    assertTrue(bordered.has(Color::blue))
    // With block border width 0 and an inline border colour whose alpha byte is zero, neither
    // border colour may show on any pixel.
    val plain = pixels(mapOf("codeBlock" to code + mapOf("borderColor" to 0xFFFF0000.toDouble(), "borderWidth" to 0),
      "code" to code + mapOf("borderColor" to 0x000000FF.toDouble())))
    assertFalse(plain.has(Color::red) || plain.has(Color::blue))
  }

  @Test
  fun tapOnCheckboxTogglesTaskAndReportsIt() {
    val view = view("- [ ] one\n- [x] two")
    // x = 5 is in the left margin where the first item's checkbox is hit-tested.
    tap(view, 5f, view.yOf(0))
    val first = view.spans<TaskListSpan>().first()
    assertTrue(first.isChecked)
    // Checking adds the platform StrikethroughSpan over the item text, separate from the markdown
    // StrikeThroughSpan type.
    assertEquals("one", view.range(view.spans<StrikethroughSpan>().first()))
    // The markdown source is rewritten as well, so the prop and the view stay in step.
    assertEquals("- [x] one\n- [x] two", view.markdown)
    // The payload stores taskIndex as a Double, hence 0.0.
    assertEquals(listOf(mapOf("taskIndex" to 0.0, "checked" to true, "itemText" to "one")), host.payloads("onTaskListItemPress"))
    // A tap far to the right on the same line is outside the checkbox: nothing toggles and no
    // second event is sent.
    tap(view, 500f, view.yOf(0))
    assertEquals(1, host.payloads("onTaskListItemPress").size)
  }

  @Test
  fun checkboxTogglingRewritesTheNthBoxOfTheSource() {
    // Task boxes are counted over every list marker kind; "-[ ] not a task" lacks the space after
    // its marker, so it gets no index.
    val md = "* [ ] a\n  + [X] b\n-  [ ] c\n-[ ] not a task"
    // An uppercase X counts as checked; unchecking box 1 rewrites it to [ ].
    assertEquals("* [ ] a\n  + [ ] b\n-  [ ] c\n-[ ] not a task", MarkdownCheckboxToggler.INSTANCE.toggleCheckbox(md, 1, false))
    // Checking writes a lowercase x and leaves the other boxes as written, the uppercase X
    // included.
    assertEquals("* [ ] a\n  + [X] b\n-  [x] c\n-[ ] not a task", MarkdownCheckboxToggler.INSTANCE.toggleCheckbox(md, 2, true))
    // Index 3 and index -1 match no box, and the source comes back unchanged.
    assertEquals(md, MarkdownCheckboxToggler.INSTANCE.toggleCheckbox(md, 3, true))
    assertEquals(md, MarkdownCheckboxToggler.INSTANCE.toggleCheckbox(md, -1, true))
  }

  @Test
  fun hitTestTakesTheDeepestTaskInTheMarginAndCheckingSkipsNestedItems() {
    val view = view("- [ ] parent\n  - [ ] child\n  - plain")
    // The horizontal indent for one level of list nesting.
    val step = ListItemSpan.step(view.context)
    val childLine = view.text.indexOf("child")
    // The child's box sits one indent step further right, so step + 5 on the child's line hits
    // task 1.
    assertEquals(1, TaskListSpans.INSTANCE.hitTest(view, step + 5f, view.yOf(childLine))!!.taskIndex)
    assertEquals(0, TaskListSpans.INSTANCE.hitTest(view, 5f, view.yOf(0))!!.taskIndex)
    // The same x on the parent's line is past the parent's box, so nothing is hit.
    assertNull(TaskListSpans.INSTANCE.hitTest(view, step + 5f, view.yOf(0)))
    assertTrue(TaskListSpans.INSTANCE.setTaskChecked(view, 0, true, view.styleConfig))
    // Checking the parent strikes through only its own text, not the nested child or the plain
    // item; empty or whitespace-only ranges are dropped before comparing.
    assertEquals(listOf("parent"), view.spans<StrikethroughSpan>().map { view.range(it).trim() }.filter { it.isNotEmpty() })
    // An index beyond the two tasks changes nothing and returns false.
    assertFalse(TaskListSpans.INSTANCE.setTaskChecked(view, 5, true, view.styleConfig))
  }

  @Test
  fun tapOnSpoilerBurstsItsParticlesAndRevealsIt() {
    val view = view("a ||secret|| b")
    val spoiler = view.spans<SpoilerSpan>().single()
    // Hidden text is faded by an AlphaSpan covering exactly the spoiler content.
    assertEquals("secret", view.range(view.spans<AlphaSpan>().single()))
    // Two characters in, so the tap lands inside the word rather than at its edge.
    val offset = view.text.indexOf("secret") + 2
    tap(view, view.xOf(offset), view.yOf(offset))
    assertTrue(spoiler.isRevealing)
    // After 600 ms the reveal has finished and the fade span is removed.
    idle(600)
    assertTrue(spoiler.isRevealed)
    assertTrue(view.spans<AlphaSpan>().isEmpty())
    // A solid overlay reveals at once.
    val solid = view("||x||", "spoilerOverlay" to "solid")
    tap(solid, solid.xOf(0), solid.yOf(0))
    assertTrue(solid.spans<SpoilerSpan>().single().isRevealed)
  }

  @Test
  fun linkPressAndLongPressReachJsAndHoldTheParent() {
    var disallowed = false
    // Parent that records the last disallow-intercept request its child made.
    val parent = object : FrameLayout(host.context) {
      override fun requestDisallowInterceptTouchEvent(disallow: Boolean) {
        disallowed = disallow
      }
    }
    val view = view("go [there](https://x.y)")
    parent.addView(view)
    val at = view.text.indexOf("there") + 1
    // Pressing a link asks the parent not to intercept the gesture, and lifting releases that
    // request.
    touch(view, MotionEvent.ACTION_DOWN, view.xOf(at), view.yOf(at))
    assertTrue(disallowed)
    touch(view, MotionEvent.ACTION_UP, view.xOf(at), view.yOf(at))
    assertFalse(disallowed)
    assertEquals(listOf(mapOf("url" to "https://x.y")), host.payloads("onLinkPress"))
    touch(view, MotionEvent.ACTION_DOWN, view.xOf(at), view.yOf(at))
    // Holding 1000 ms before lifting yields a long press, and the press count stays at one, so no
    // click follows.
    idle(1000)
    touch(view, MotionEvent.ACTION_UP, view.xOf(at), view.yOf(at))
    assertEquals(1, host.payloads("onLinkLongPress").size)
    assertEquals(1, host.payloads("onLinkPress").size)
    assertEquals(7, host.events.first { it is LinkLongPressEvent }.viewTag)
  }

  @Test
  fun longPressedLinkGivesNoClickWhereTheFingerLifts() {
    val view = view("[one](https://a.b) [two](https://c.d)")
    val two = view.text.indexOf("two") + 1
    // A long press starts on "one", then the finger moves onto "two" and lifts there; neither link
    // may get a press.
    touch(view, MotionEvent.ACTION_DOWN, view.xOf(1), view.yOf(1))
    idle(1000)
    touch(view, MotionEvent.ACTION_MOVE, view.xOf(two), view.yOf(two))
    touch(view, MotionEvent.ACTION_UP, view.xOf(two), view.yOf(two))
    assertTrue(host.payloads("onLinkPress").isEmpty())
    // A plain tap afterwards still reports a press, so the earlier long press did not block later
    // clicks.
    tap(view, view.xOf(1), view.yOf(1))
    assertEquals(listOf(mapOf("url" to "https://a.b")), host.payloads("onLinkPress"))
  }

  @Test
  fun longPressNeedsTheTimeoutAndNoDrag() {
    val view = view("[there](https://x.y)")
    touch(view, MotionEvent.ACTION_DOWN, view.xOf(1), view.yOf(1))
    idle(100)
    // A 200 px drag, 100 ms after the press, stops the long press from ever firing, even after
    // another 1000 ms.
    touch(view, MotionEvent.ACTION_MOVE, view.xOf(1) + 200f, view.yOf(1))
    idle(1000)
    assertTrue(host.payloads("onLinkLongPress").isEmpty())
  }

  @Test
  fun selectionPropsAndMenu() {
    val view = view("Text ![a](file:///a.png) ![b](file:///b.png)", "selectable" to true, "selectionColor" to 0xFF00FF00.toInt().toDouble(),
      "selectionHandleColor" to 0xFFFF0000.toInt().toDouble(), "selectionMenuConfig" to mapOf("copyImageUrlsLabel" to "Copy links"))
    assertTrue(view.isTextSelectable)
    assertTrue(view.movementMethod is SpoilerMovementMethod)
    assertEquals(0xFF00FF00.toInt(), view.highlightColor)
    // Selects all the text so the menu actions work on the full document.
    Selection.setSelection(view.text as Spannable, 0, view.text.length)
    val menu = RoboMenu(view.context)
    val callback = view.customSelectionActionModeCallback
    // Preparing on a fake menu adds the custom items, labelled from selectionMenuConfig.
    callback.onPrepareActionMode(null, menu)
    assertEquals("Copy links", menu.findItem(SelectionMenu.COPY_IMAGE_URL).title)
    // Copy as markdown puts the source of the selection on the clipboard, image syntax included.
    callback.onActionItemClicked(null, menu.findItem(SelectionMenu.COPY_AS_MARKDOWN))
    val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    assertEquals("Text ![a](file:///a.png) ![b](file:///b.png)", clipboard.primaryClip!!.getItemAt(0).text)
    // Copy image URLs joins the selected images' URLs with newlines in document order.
    callback.onActionItemClicked(null, menu.findItem(SelectionMenu.COPY_IMAGE_URL))
    assertEquals("file:///a.png\nfile:///b.png", clipboard.primaryClip!!.getItemAt(0).text)
  }

  @Test
  fun screenReadersGetOneNodePerLineHeadingLinkAndListItem() {
    // The ordered-item label template has {n} replaced by the item number; for example, item 3
    // gets "item 3".
    val view = view("# Head\n\n- one\n- two [site](https://s.t)\n\n3. three", "accessibilityLabels" to mapOf("orderedListItem" to "item {n}"))
    val provider = view.accessibilityNodeProvider!!
    val root = provider.createAccessibilityNodeInfo(View.NO_ID)!!
    // Virtual children are ids 0 up to childCount, one per line, heading, link and list item.
    val nodes = (0 until root.childCount).map { provider.createAccessibilityNodeInfo(it)!! }
    assertEquals(listOf("Head", "one", "two", "site", "three"), nodes.map { it.text.toString() })
    assertTrue(nodes[0].isHeading)
    fun role(node: AccessibilityNodeInfo) = node.extras.getCharSequence("AccessibilityNodeInfo.roleDescription")?.toString()
    // A link inside a list item gets both roles joined; the heading and the plain line get no role
    // description.
    assertEquals(listOf(null, "list item", "list item", "link, list item", "item 3"), nodes.map(::role))
    assertEquals(2, nodes[4].collectionItemInfo.rowIndex)
    assertTrue(nodes[3].isClickable)
    // Clicking virtual node 3, the link, sends the same press event as a touch would.
    assertTrue(provider.performAction(3, AccessibilityNodeInfo.ACTION_CLICK, Bundle()))
    assertEquals(listOf(mapOf("url" to "https://s.t")), host.payloads("onLinkPress"))
  }

  @Test
  fun touchExplorationTakesTheItemUnderThePointInsideThePadding() {
    val accessibility = host.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    // Hover events only reach the virtual-node logic while touch exploration is on.
    shadowOf(accessibility).setEnabled(true)
    shadowOf(accessibility).setTouchExplorationEnabled(true)
    val hovered = mutableListOf<Int>()
    val parent = object : FrameLayout(host.context) {
      override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent): Boolean {
        // Records the virtual child id carried by each hover-enter event that bubbles up to the
        // parent.
        if (event.eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) hovered += Shadow.extract<ShadowAccessibilityRecord>(event).virtualDescendantId
        return true
      }
    }
    val view = view("one\n\ntwo")
    parent.addView(view)
    // 300 px of top padding pushes the text down, so the hover y below adds 300 to the layout
    // coordinate, and node 0 ("one") must be found through that offset.
    view.setPadding(0, 300, 0, 0)
    host.layOut(view)
    val hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, view.xOf(0), 300 + view.yOf(0), 0)
    view.dispatchGenericMotionEvent(hover.apply { source = InputDevice.SOURCE_TOUCHSCREEN })
    assertEquals(listOf(0), hovered)
  }

  @Test
  fun streamedTextFadesInUnlessMotionIsReduced() {
    val view = view("Hello", "streamingAnimation" to true)
    // Appending text fades in only the new tail " world".
    manager.updateProperties(view, JavaOnlyMap.from(mapOf("markdown" to "Hello world")))
    assertEquals(" world", view.range(view.spans<AlphaSpan>().single()))
    // After 200 ms the fade is complete and its span is removed.
    idle(200)
    assertTrue(view.spans<AlphaSpan>().isEmpty())
    // An animator duration scale of 0 is the system reduced-motion setting; after that, new text
    // gets no fade at all.
    Settings.Global.putFloat(view.context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    manager.updateProperties(view, JavaOnlyMap.from(mapOf("markdown" to "Hello world again")))
    assertTrue(view.spans<AlphaSpan>().isEmpty())
  }

  @Test
  fun stylesFallBackKeyByKeyToTheirDefaults() {
    val config = StyleConfig(
      JavaOnlyMap.from(mapOf("paragraph" to mapOf("color" to 0xFF112233.toDouble(), "textAlign" to "center"),
        "spoiler" to mapOf("particles" to mapOf("speed" to 40)), "linkVariants" to listOf(mapOf("pattern" to "@", "underline" to false)))),
      StyleParser(allowFontScaling = false),
    )
    // Sizes are scaled by the system density, so the default paragraph size 16 becomes 16 *
    // density.
    val density = android.content.res.Resources.getSystem().displayMetrics.density
    assertEquals(0xFF112233.toInt(), config.paragraph.color)
    assertEquals(16f * density, config.paragraph.fontSize, 0.01f)
    assertEquals(TextAlign.CENTER, config.paragraph.textAlign)
    // Only the particle speed was given; the density keeps its default of 8.
    assertEquals(40f, config.spoiler.particleSpeed)
    assertEquals(8f, config.spoiler.particleDensity)
    assertFalse(config.linkVariants.single().underline)
    // Keys missing from the map keep their defaults: strong has no colour, code has font size 0,
    // and checked tasks strike through.
    assertNull(config.strong.color)
    assertEquals(0f, config.code.fontSize, 0f)
    assertTrue(config.checkedStyle.isStrikethrough)
  }
}
