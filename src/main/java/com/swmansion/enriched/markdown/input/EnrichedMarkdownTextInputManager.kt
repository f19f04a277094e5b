package com.swmansion.enriched.markdown.input

import android.widget.EditText
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager

class EnrichedMarkdownTextInputManager : ViewManager<EditText, Any>() {
  override fun getName() = "EnrichedMarkdownTextInput"

  override fun createViewInstance(reactContext: ThemedReactContext) = EditText(reactContext)
}
