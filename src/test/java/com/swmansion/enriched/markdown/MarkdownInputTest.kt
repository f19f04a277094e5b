/*
 * Tests the markdown text input through its view manager: props, the raw markdown it keeps, the
 * events it sends, state pushes and measurement. Each test instance gets a new MarkdownHost and an
 * input with tag 21. Most checks read the last recorded payload of a named event, and numeric
 * payload values arrive as doubles.
 */
package com.swmansion.enriched.markdown

import android.content.res.Resources
import app.input.bridge.InputEventEmitter
import app.input.bridge.TextMeasurer
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.StateWrapper
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.swmansion.enriched.markdown.input.EnrichedTextInputView
import model.FormattingStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarkdownInputTest {
  private val host = MarkdownHost()
  private val manager = host.manager<EnrichedTextInputView>("EnrichedMarkdownTextInput")
  private val input: EnrichedTextInputView = host.create("EnrichedMarkdownTextInput", 21)

  private fun last(name: String) = host.payloads(name).last()

  @Test
  fun inputHoldsRawMarkdownAndItsStyles() {
    input.setText("Hi **there**")
    assertEquals("Hi **there**", input.text.toString())
    // Offset 6 is the 'h' inside the ** markers; the text keeps the markers while the formatting
    // store marks that offset bold.
    assertTrue(input.formattingStore.hasStyleAt(FormattingStyle.BOLD, 6))
  }

  @Test
  fun managerAppliesTextHintSizeAndParserFlags() {
    val view: EnrichedTextInputView = host.create("EnrichedMarkdownTextInput", 22,
      "defaultValue" to "Hello", "placeholder" to "Type here", "fontSize" to 14, "md4cFlags" to mapOf("underline" to true))
    assertEquals("Hello", view.text.toString())
    assertEquals("Type here", view.hint)
    // fontSize is scaled by scaledDensity, so 14 becomes 14 × scaledDensity px.
    assertEquals(14f * view.resources.displayMetrics.scaledDensity, view.textSize, 0.01f)
    assertEquals(ParserConfig(underline = true), view.parserConfig)
  }

  @Test
  fun typingAndSelectingSendTheirEvents() {
    input.setText("Hi **there** [site](https://s.t)")
    assertEquals("Hi **there** [site](https://s.t)", last("onChangeMarkdown")!!["value"])
    // Plain text drops the markers and the link target; the range covers all 32 raw characters.
    assertEquals("Hi there site", last("onChangeText")!!["value"])
    assertEquals(mapOf("start" to 0.0, "end" to 32.0), last("onChangeRange"))
    input.setSelection(6)
    val selection = last("onChangeSelection")!!
    assertEquals(true, selection["isBold"])
    assertEquals(false, selection["isLink"])
    assertEquals("Hi **there** [site](https://s.t)", selection["itemText"])
    assertEquals(true, last("onChangeState")!!["isBold"])
    assertEquals(6.0, last("onTextAtOffset")!!["offset"])
    // '[' sits at 13, so 14..17 selects "sit". The link event covers the whole link 13..32, and
    // bold is off there.
    input.setSelection(14, 17)
    assertEquals("sit", last("onChangeSelection")!!["selectedText"])
    assertEquals(17.0, last("onCaretRect")!!["offset"])
    assertEquals(mapOf("text" to "site", "url" to "https://s.t", "start" to 13.0, "end" to 32.0), last("onLinkDetected"))
    assertEquals(false, last("onChangeState")!!["isBold"])
    input.setSelection(input.length())
    // Typing "@jo" opens an @ indicator and reports the text after it. The next space closes it,
    // with each start and end sent once.
    input.text!!.append(" @jo")
    assertEquals(listOf(mapOf("indicator" to "@")), host.payloads("onIndicatorStart"))
    assertEquals(mapOf("indicator" to "@", "text" to "jo"), last("onIndicatorText"))
    input.text!!.append(" ")
    assertEquals(listOf(mapOf("indicator" to "@")), host.payloads("onIndicatorEnd"))
    input.requestFocus()
    input.clearFocus()
    assertEquals(1, host.payloads("onInputFocus").size)
    assertEquals(1, host.payloads("onInputBlur").size)
    // Every event carries tag 21 and the host context's surface id 11.
    assertTrue(host.events.all { it.viewTag == 21 && it.surfaceId == 11 })
    val count = host.events.size
    input.blockEmitting = true
    input.text!!.append("more")
    assertEquals(count, host.events.size)
  }

  @Test
  fun styleFlagsComeFromTheRangeOrFromPendingStylesAtTheCaret() {
    input.setText("**bold** plain")
    val emitter = InputEventEmitter(input)
    // 0..8 spans all of "**bold**" and reads bold; 0..10 adds " p" and reads not bold.
    emitter.emitSelectionStyles("", "", 0, 8)
    assertEquals(true, last("onChangeSelection")!!["isBold"])
    emitter.emitSelectionStyles("", "", 0, 10)
    assertEquals(false, last("onChangeSelection")!!["isBold"])
    // At a collapsed caret inside bold, pending removals drop bold and pending additions add
    // italic. With BOLD both pending and removed, bold is reported.
    input.pendingStyles += FormattingStyle.ITALIC
    input.pendingStyleRemovals += FormattingStyle.BOLD
    emitter.emitSelectionStyles("", "", 4, 4)
    assertEquals(false, last("onChangeSelection")!!["isBold"])
    assertEquals(true, last("onChangeSelection")!!["isItalic"])
    input.pendingStyles += FormattingStyle.BOLD
    emitter.emitSelectionStyles("", "", 4, 4)
    assertEquals(true, last("onChangeSelection")!!["isBold"])
  }

  @Test
  fun anUnmovedCaretIsNotReportedAgain() {
    input.setText("abc")
    val emitter = InputEventEmitter(input)
    val before = host.payloads("onCursorRectChange").size
    // The pair adds exactly one onCursorRectChange, so a caret that has not moved is not reported
    // twice.
    emitter.emitCursorRect()
    emitter.emitCursorRect()
    assertEquals(before + 1, host.payloads("onCursorRectChange").size)
  }

  @Test
  fun growingTextPushesNewStateAndMeasuresTaller() {
    val states = mutableListOf<Any?>()
    // Every state pushed through the wrapper is recorded. The counter starts at 0, and growing the
    // text from one line to three raises it to 1.
    manager.updateState(input, ReactStylesDiffMap(JavaOnlyMap()), StateWrapper { states += it.toHashMap() })
    input.setText("one")
    input.text!!.append("\ntwo\nthree")
    assertEquals(listOf(mapOf("forceHeightRecalculationCounter" to 0.0), mapOf("forceHeightRecalculationCounter" to 1.0)), states)
    // Measures at an exact 500 px width with unbounded height. With a tag the input's current text
    // is measured; without one, just a single line.
    fun height(tag: Int?) = YogaMeasureOutput.getHeight(manager.measure(input.context, tag?.let { JavaOnlyMap.from(mapOf("viewTag" to it)) },
      null, null, 500f, YogaMeasureMode.EXACTLY, 10000f, YogaMeasureMode.UNDEFINED, null))
    val oneLine = height(null)
    assertTrue(height(21) > 2 * oneLine)
    // After invalidateMeasurement the tagged measure is expected to fall back to one line.
    input.heightUpdater.invalidateMeasurement()
    assertEquals(oneLine, height(21), 0.01f)
  }

  @Test
  fun measuringFallsBackFromTextToDefaultValueToPlaceholderAndClampsAtMost() {
    val context = RuntimeEnvironment.getApplication()
    fun size(props: Map<String, Any>?, mode: YogaMeasureMode = YogaMeasureMode.UNDEFINED, height: Float = 10000f) =
      TextMeasurer.instance.measure(context, null, 300f, height, mode, props?.let { JavaOnlyMap.from(it) })
    val line = YogaMeasureOutput.getHeight(size(null))
    // fontSize 16 measures like no props, and a larger size measures taller. A two-line
    // placeholder counts only while no defaultValue is given.
    assertEquals(line, YogaMeasureOutput.getHeight(size(mapOf("fontSize" to 16))), 0.01f)
    assertTrue(YogaMeasureOutput.getHeight(size(mapOf("fontSize" to 32))) > line)
    assertTrue(YogaMeasureOutput.getHeight(size(mapOf("fontSize" to 16, "placeholder" to "a\nb"))) > line)
    assertEquals(line, YogaMeasureOutput.getHeight(size(mapOf("fontSize" to 16, "defaultValue" to "x", "placeholder" to "a\nb"))), 0.01f)
    val density = Resources.getSystem().displayMetrics.density
    // Results are divided by the system density: 300 px gives a width of 300/density. AT_MOST 5
    // clamps the height to 5/density, while EXACTLY 5 still yields one line.
    assertEquals(300f / density, YogaMeasureOutput.getWidth(size(null)), 0.01f)
    assertEquals(5f / density, YogaMeasureOutput.getHeight(size(null, YogaMeasureMode.AT_MOST, 5f)), 0.01f)
    assertEquals(line, YogaMeasureOutput.getHeight(size(null, YogaMeasureMode.EXACTLY, 5f)), 0.01f)
  }
}
