/*
 * Every event extends InputEvent, which takes its JS name as a constructor argument and builds the
 * payload by running the subclass's fill on a new map. Subclasses keep their values in private
 * fields and only override fill. putRect and putStyles give the events that share a shape the same
 * keys.
 */
package events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import model.CursorRect

/** The markdown input's events to JS, each from one view of one surface. */
abstract class InputEvent(surfaceId: Int, viewId: Int, private val name: String) : Event<InputEvent>(surfaceId, viewId) {
  override fun getEventName() = name

  /**
   * A new map is built on every call, so each read gets its own payload.
   */
  override fun getEventData(): WritableMap = Arguments.createMap().apply { fill() }

  /**
   * The default leaves the payload empty, which the focus and blur events use.
   */
  protected open fun WritableMap.fill() {}

  /**
   * Each field is widened to a double under the keys x, y, width and height.
   */
  protected fun WritableMap.putRect(rect: CursorRect) {
    putDouble("x", rect.x.toDouble())
    putDouble("y", rect.y.toDouble())
    putDouble("width", rect.width.toDouble())
    putDouble("height", rect.height.toDouble())
  }

  /**
   * Index i goes to key i, so styles[0] is isBold and styles[5] is isLink. An array shorter than
   * six throws.
   */
  protected fun WritableMap.putStyles(styles: BooleanArray) {
    listOf("isBold", "isItalic", "isUnderline", "isStrikethrough", "isSpoiler", "isLink").forEachIndexed { i, key -> putBoolean(key, styles[i]) }
  }
}

/** The input took focus. */
class InputFocusEvent(surfaceId: Int, viewId: Int) : InputEvent(surfaceId, viewId, "onInputFocus")

/** The input lost focus. */
class InputBlurEvent(surfaceId: Int, viewId: Int) : InputEvent(surfaceId, viewId, "onInputBlur")

/**
 * The cursor's box, sent as x, y, width and height.
 */
class CursorRectEvent(surfaceId: Int, viewId: Int, private val rect: CursorRect) : InputEvent(surfaceId, viewId, "onCursorRectChange") {
  override fun WritableMap.fill() = putRect(rect)
}

/** The plain text. */
class TextChangeEvent(surfaceId: Int, viewId: Int, private val value: String) : InputEvent(surfaceId, viewId, "onChangeText") {
  override fun WritableMap.fill() = putString("value", value)
}

/** The raw markdown. */
class TextInputEvent(surfaceId: Int, viewId: Int, private val value: String) : InputEvent(surfaceId, viewId, "onChangeMarkdown") {
  override fun WritableMap.fill() = putString("value", value)
}

class IndicatorTextEvent(surfaceId: Int, viewId: Int, private val indicator: String, private val text: String) :
  InputEvent(surfaceId, viewId, "onIndicatorText") {
  override fun WritableMap.fill() {
    putString("indicator", indicator)
    putString("text", text)
  }
}

/** An indicator was typed: its word started. */
class IndicatorStartEvent(surfaceId: Int, viewId: Int, private val indicator: String) : InputEvent(surfaceId, viewId, "onIndicatorStart") {
  override fun WritableMap.fill() = putString("indicator", indicator)
}

/**
 * Sent when the word before the caret no longer starts with this indicator.
 */
class IndicatorEndEvent(surfaceId: Int, viewId: Int, private val indicator: String) : InputEvent(surfaceId, viewId, "onIndicatorEnd") {
  override fun WritableMap.fill() = putString("indicator", indicator)
}

/** The selection: the caret's line, the selected text, the range and its six style flags. */
class SelectionChangeEvent(
  surfaceId: Int,
  viewId: Int,
  private val itemText: String,
  private val selectedText: String,
  private val start: Int,
  private val end: Int,
  isBold: Boolean, isItalic: Boolean, isUnderline: Boolean, isStrikethrough: Boolean, isSpoiler: Boolean, isLink: Boolean,
) : InputEvent(surfaceId, viewId, "onChangeSelection") {
  /**
   * The order must match the key order in putStyles.
   */
  private val styles = booleanArrayOf(isBold, isItalic, isUnderline, isStrikethrough, isSpoiler, isLink)

  override fun WritableMap.fill() {
    putString("itemText", itemText)
    putString("selectedText", selectedText)
    putInt("start", start)
    putInt("end", end)
    putStyles(styles)
  }
}

/** The link at the caret. */
class LinkEvent(surfaceId: Int, viewId: Int, private val text: String, private val url: String, private val start: Int, private val end: Int) :
  InputEvent(surfaceId, viewId, "onLinkDetected") {
  override fun WritableMap.fill() {
    putString("text", text)
    putString("url", url)
    putInt("start", start)
    putInt("end", end)
  }
}

/** The caret's box with the selection's end. */
class CaretRectEvent(surfaceId: Int, viewId: Int, private val offset: Int, private val rect: CursorRect) : InputEvent(surfaceId, viewId, "onCaretRect") {
  override fun WritableMap.fill() {
    putInt("offset", offset)
    putRect(rect)
  }
}

/**
 * A text reported for an offset, sent with that offset.
 */
class TextAtOffsetEvent(surfaceId: Int, viewId: Int, private val offset: Int, private val text: String) : InputEvent(surfaceId, viewId, "onTextAtOffset") {
  override fun WritableMap.fill() {
    putInt("offset", offset)
    putString("text", text)
  }
}

/** The range of the markdown that the last edit wrote. */
class RangeEvent(surfaceId: Int, viewId: Int, private val start: Int, private val end: Int) : InputEvent(surfaceId, viewId, "onChangeRange") {
  /**
   * The end is exclusive, and it equals start when the edit only removed text.
   */
  override fun WritableMap.fill() {
    putInt("start", start)
    putInt("end", end)
  }
}

/** The styles active at the caret. */
class StyleStateEvent(
  surfaceId: Int,
  viewId: Int,
  isBold: Boolean, isItalic: Boolean, isUnderline: Boolean, isStrikethrough: Boolean, isSpoiler: Boolean, isLink: Boolean,
) : InputEvent(surfaceId, viewId, "onChangeState") {
  /**
   * Kept in the same order as putStyles' keys.
   */
  private val styles = booleanArrayOf(isBold, isItalic, isUnderline, isStrikethrough, isSpoiler, isLink)

  override fun WritableMap.fill() = putStyles(styles)
}
