/*
 * Declares the per-prop setters a view manager must implement for this component;
 * MarkdownTextDelegate converts each raw prop value and calls the matching method. Primitive
 * parameters never see null because the delegate substitutes defaults first.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface MarkdownTextManager extends ViewManagerWithGeneratedInterface {
  void setMarkdown(View view, String value);
  void setStreamingAnimation(View view, boolean value);
  void setStreamingConfig(View view, ReadableMap value);
  void setMarkdownStyle(View view, ReadableMap value);
  void setMd4cFlags(View view, ReadableMap value);
  void setSpoilerOverlay(View view, String value);
  void setSelectable(View view, boolean value);
  /**
   * Integer rather than int, because the delegate passes ColorPropConverter's result without
   * unboxing it.
   */
  void setSelectionColor(View view, Integer value);
  void setSelectionHandleColor(View view, Integer value);
  void setEnableLinkPreview(View view, boolean value);
  void setSelectionMenuConfig(View view, ReadableMap value);
  void setContextMenuItems(View view, ReadableArray value);
  void setAllowFontScaling(View view, boolean value);
  /**
   * The delegate narrows the incoming Double to float and passes 0.0f when the prop is null.
   */
  void setMaxFontSizeMultiplier(View view, float value);
  void setTextBreakStrategy(View view, String value);
  void setLineBreakStrategyIOS(View view, String value);
  void setAllowTrailingMargin(View view, boolean value);
  void setWritingDirection(View view, String value);
  void setAccessibilityLabels(View view, ReadableMap value);
}
