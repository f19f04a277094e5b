/*
 * Connects the EnrichedMarkdownText component to EnrichedTextView. MarkdownTextDelegate receives
 * each prop from React and calls the matching setter here, and each setter casts the view and
 * stores the value on it. Most setters only record state and mark the view stale; once a batch of
 * props is in, onAfterUpdateTransaction calls the view's update so it renders a single time.
 * measure lets Yoga size the view from the cached text of an existing view or from a fresh render
 * of the props.
 */
package com.swmansion.enriched.markdown

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import app.spoiler.SelectionMenuConfig
import app.svg.MarkdownTextDelegate
import app.svg.MarkdownTextManager
import app.textaccess.AccessibilityStrings
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import style.StyleConfig

/** The markdown text view's manager: JS's EnrichedMarkdownText, its props set through MarkdownTextDelegate. */
class EnrichedMarkdownTextManager : BaseViewManager<EnrichedTextView, Any>(), MarkdownTextManager {
  /**
   * Built around this manager so it can call the setters below; getDelegate hands it to React
   * under the view type.
   */
  private val delegate = MarkdownTextDelegate(this)

  override fun getName() = NAME

  override fun createViewInstance(reactContext: ThemedReactContext) = EnrichedTextView(reactContext)

  /**
   * The cast to ViewManagerDelegate<EnrichedTextView> can't be checked at runtime, hence the
   * suppressed warning.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getDelegate() = delegate as ViewManagerDelegate<EnrichedTextView>

  /**
   * Runs after all of a transaction's props are set, so several changed props cause one render
   * rather than one each.
   */
  override fun onAfterUpdateTransaction(view: EnrichedTextView) = view.update()

  /**
   * Lets the view cancel its fades and unregister its layout before React lets go of it.
   */
  override fun onDropViewInstance(view: EnrichedTextView) = view.onDropViewInstance()

  /**
   * Yoga measures the view by the text it last showed (its tag in localData's viewTag), else by its
   * markdown props rendered as the view renders them.
   */
  override fun measure(
    context: Context,
    localData: ReadableMap?,
    props: ReadableMap?,
    state: ReadableMap?,
    width: Float,
    widthMode: YogaMeasureMode?,
    height: Float,
    heightMode: YogaMeasureMode?,
    attachmentsPositions: FloatArray?,
  ): Long {
    // With no viewTag key or no cache entry, cached stays null and the text is rendered afresh
    // from the props below.
    val cached = localData?.takeIf { it.hasKey("viewTag") }?.let { TextLayoutCache.get(it.getInt("viewTag")) }
    fun map(key: String) = props?.takeIf { it.hasKey(key) && !it.isNull(key) }?.getMap(key)
    // A missing or null markdown prop is measured as empty text, which still lays out as one empty
    // line.
    val markdown = props?.takeIf { it.hasKey("markdown") && !it.isNull("markdown") }?.getString("markdown") ?: ""
    // A new renderer with the props' own style and flags, so the measured text matches what update
    // would show.
    val text = cached?.text ?: MarkdownRenderer(context, StyleConfig(map("markdownStyle"))).render(markdown, ParserConfig.fromMap(map("md4cFlags"))).text
    // Laid out as the view lays it out: no font padding, fallback line spacing, high-quality breaks.
    val layout = StaticLayout.Builder.obtain(text, 0, text.length, cached?.paint ?: EnrichedTextView(context).paint, width.toInt().coerceAtLeast(0))
      .setIncludePad(false).setUseLineSpacingFromFallbacks(true).setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY).build()
    // Only the height comes from the text; the given width is returned unchanged. Both are
    // converted from pixels to dips, e.g. a 300px layout height at density 2 reports 150.
    return YogaMeasureOutput.make(PixelUtil.toDIPFromPixel(width), PixelUtil.toDIPFromPixel(layout.height.toFloat()))
  }

  /**
   * Every setter goes through this cast, which throws ClassCastException for any other kind of
   * view.
   */
  private fun View.markdownView() = this as EnrichedTextView

  /**
   * null clears the text; setMarkdownSource ignores a value equal to the current one, so
   * re-sending the same markdown causes no render.
   */
  override fun setMarkdown(view: View, value: String?) = view.markdownView().setMarkdownSource(value ?: "")

  override fun setStreamingAnimation(view: View, value: Boolean) {
    view.markdownView().streamingAnimation = value
  }

  /** The fade's timing is fixed; nothing in the config changes it. */
  override fun setStreamingConfig(view: View, value: ReadableMap?) {}

  override fun setMarkdownStyle(view: View, value: ReadableMap?) = view.markdownView().setMarkdownStyle(value)

  override fun setMd4cFlags(view: View, value: ReadableMap?) = view.markdownView().setParserConfig(ParserConfig.fromMap(value))

  override fun setSpoilerOverlay(view: View, value: String?) {
    // null falls back to particles; the view treats only "solid" as a solid cover.
    view.markdownView().spoilerOverlay = value ?: "particles"
  }

  override fun setSelectable(view: View, value: Boolean) = app.spoiler.TextSelectableSetup.setTextSelectable(view.markdownView(), value)

  /**
   * Passing null for the handle colour leaves it as it was, because setSelectionColors keeps any
   * colour it receives as null.
   */
  override fun setSelectionColor(view: View, value: Int?) = view.markdownView().setSelectionColors(value, null)

  override fun setSelectionHandleColor(view: View, value: Int?) = view.markdownView().setSelectionColors(null, value)

  /** Link previews are an iOS feature. */
  override fun setEnableLinkPreview(view: View, value: Boolean) {}

  override fun setSelectionMenuConfig(view: View, value: ReadableMap?) {
    // Missing or null keys read as an empty string.
    fun string(key: String) = if (value != null && value.hasKey(key) && !value.isNull(key)) value.getString(key) ?: "" else ""
    // Missing or null keys read as true, so each copy action stays on unless JS turns it off.
    fun flag(key: String) = value == null || !value.hasKey(key) || value.isNull(key) || value.getBoolean(key)
    // Null entries are dropped, and a missing array becomes an empty list further down.
    val templates = value?.takeIf { it.hasKey("copyImageUrlPluralTemplates") && !it.isNull("copyImageUrlPluralTemplates") }
      ?.getArray("copyImageUrlPluralTemplates")?.let { array -> (0 until array.size()).mapNotNull { array.getString(it) } }
    view.markdownView().selectionMenuConfig = SelectionMenuConfig(
      flag("copyAsMarkdown"), flag("copyImageUrl"), string("copyLabel"), string("copyAsMarkdownLabel"),
      string("copyImageUrlLabel"), string("copyImageUrlsLabel"), templates ?: emptyList(),
    )
  }

  /** No event carries a custom menu item's press to JS on Android. */
  override fun setContextMenuItems(view: View, value: ReadableArray?) {}

  override fun setAllowFontScaling(view: View, value: Boolean) {
    view.markdownView().allowFontScaling = value
  }

  override fun setMaxFontSizeMultiplier(view: View, value: Float) {
    view.markdownView().maxFontSizeMultiplier = value
  }

  override fun setTextBreakStrategy(view: View, value: String?) {
    view.markdownView().breakStrategy = EnrichedTextView.breakStrategy(value)
  }

  /** iOS only. */
  override fun setLineBreakStrategyIOS(view: View, value: String?) {}

  override fun setAllowTrailingMargin(view: View, value: Boolean) {
    view.markdownView().allowTrailingMargin = value
  }

  override fun setWritingDirection(view: View, value: String?) {
    view.markdownView().textDirection = EnrichedTextView.textDirection(value)
  }

  override fun setAccessibilityLabels(view: View, value: ReadableMap?) =
    view.markdownView().setAccessibilityStrings(AccessibilityStrings.fromMap(value))

  companion object {
    // The name JS uses for the component, also returned by getName.
    const val NAME = "EnrichedMarkdownText"
  }
}
