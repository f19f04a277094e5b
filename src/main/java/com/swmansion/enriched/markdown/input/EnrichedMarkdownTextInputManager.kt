/*
 * Creates the input views and applies the four props it handles itself, passing every other prop
 * to the base delegate. It hands the framework's state wrapper to the view and answers Yoga's
 * measure calls by forwarding them to the shared TextMeasurer.
 */
package com.swmansion.enriched.markdown.input

import android.content.Context
import android.util.TypedValue
import app.input.bridge.TextMeasurer
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.BaseViewManagerDelegate
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.yoga.YogaMeasureMode
import com.swmansion.enriched.markdown.ParserConfig

/**
 * The markdown input's manager: JS's EnrichedMarkdownTextInput. Yoga measures it through
 * TextMeasurer, from the text the view last measured (its tag comes in localData's viewTag) or
 * else from its props.
 */
class EnrichedMarkdownTextInputManager : BaseViewManager<EnrichedTextInputView, Any>() {
  override fun getName() = NAME

  override fun createViewInstance(reactContext: ThemedReactContext) = EnrichedTextInputView(reactContext)

  /** The props that the view shows and that TextMeasurer measures it by; md4cFlags as the text view's. */
  private val delegate = object : BaseViewManagerDelegate<EnrichedTextInputView, EnrichedMarkdownTextInputManager>(this) {
    // A null defaultValue or placeholder clears the text or hint. A null fontSize leaves the
    // current size unchanged, and a non-null one must arrive as a Double, which is applied in sp.
    override fun setProperty(view: EnrichedTextInputView, propName: String, value: Any?) {
      when (propName) {
        "defaultValue" -> view.setText(value as String?)
        "placeholder" -> view.hint = value as String?
        "fontSize" -> if (value != null) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (value as Double).toFloat())
        "md4cFlags" -> view.parserConfig = ParserConfig.fromMap(value as ReadableMap?)
        else -> super.setProperty(view, propName, value)
      }
    }
  }

  override fun getDelegate() = delegate

  /**
   * The wrapper is only stored on the view, and no state object is returned.
   */
  override fun updateState(view: EnrichedTextInputView, props: ReactStylesDiffMap?, stateWrapper: StateWrapper?): Any? {
    view.stateWrapper = stateWrapper
    return null
  }

  override fun onDropViewInstance(view: EnrichedTextInputView) = view.heightUpdater.invalidateMeasurement()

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
    // The id is null when localData is missing or has no viewTag key.
    val id = localData?.takeIf { it.hasKey("viewTag") }?.getInt("viewTag")
    // The width, height and heightMode are forwarded, but widthMode and attachmentsPositions are
    // not. The Long that comes back is returned to Yoga unchanged.
    return TextMeasurer.instance.measure(context, id, width, height, heightMode, props)
  }

  companion object {
    /**
     * getName returns this value, so the views register under this component name.
     */
    const val NAME = "EnrichedMarkdownTextInput"
  }
}
