/*
 * Registers JS's EnrichedMarkdown component as a bare FrameLayout with no props of its own; React
 * positions whatever children JS nests inside it.
 */
package com.swmansion.enriched.markdown

import android.widget.FrameLayout
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ThemedReactContext

/** JS's EnrichedMarkdown container: a plain view group holding its children. */
class EnrichedMarkdownManager : ViewManager<FrameLayout, Any>() {
  override fun getName() = "EnrichedMarkdown"

  override fun createViewInstance(reactContext: ThemedReactContext) = FrameLayout(reactContext)
}
