/*
 * Maps each prop update by name onto a MarkdownTextManager setter, converting raw bridge values to
 * typed Java arguments. Null values for primitives and some strings are replaced by fixed
 * defaults, so a cleared prop returns to that default rather than passing null. Maps and arrays
 * are cast and passed through, null included, and colors are converted with the view's context.
 * Names not listed here go to the base delegate.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class MarkdownTextDelegate extends BaseViewManagerDelegate {
  public MarkdownTextDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  /**
   * The wrapped manager must implement MarkdownTextManager, or each recognised prop fails with
   * ClassCastException.
   */
  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "markdown":
        ((MarkdownTextManager) mViewManager).setMarkdown(view, value == null ? null : (String) value);
        break;
      case "streamingAnimation":
        ((MarkdownTextManager) mViewManager).setStreamingAnimation(view, value == null ? false : (boolean) value);
        break;
      case "streamingConfig":
        ((MarkdownTextManager) mViewManager).setStreamingConfig(view, (ReadableMap) value);
        break;
      case "markdownStyle":
        ((MarkdownTextManager) mViewManager).setMarkdownStyle(view, (ReadableMap) value);
        break;
      case "md4cFlags":
        ((MarkdownTextManager) mViewManager).setMd4cFlags(view, (ReadableMap) value);
        break;
      case "spoilerOverlay":
        ((MarkdownTextManager) mViewManager).setSpoilerOverlay(view, value == null ? "particles" : (String) value);
        break;
      case "selectable":
        ((MarkdownTextManager) mViewManager).setSelectable(view, value == null ? false : (boolean) value);
        break;
      case "selectionColor":
        ((MarkdownTextManager) mViewManager).setSelectionColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "selectionHandleColor":
        ((MarkdownTextManager) mViewManager).setSelectionHandleColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "enableLinkPreview":
        ((MarkdownTextManager) mViewManager).setEnableLinkPreview(view, value == null ? true : (boolean) value);
        break;
      case "selectionMenuConfig":
        ((MarkdownTextManager) mViewManager).setSelectionMenuConfig(view, (ReadableMap) value);
        break;
      case "contextMenuItems":
        ((MarkdownTextManager) mViewManager).setContextMenuItems(view, (ReadableArray) value);
        break;
      case "allowFontScaling":
        ((MarkdownTextManager) mViewManager).setAllowFontScaling(view, value == null ? true : (boolean) value);
        break;
      case "maxFontSizeMultiplier":
        ((MarkdownTextManager) mViewManager).setMaxFontSizeMultiplier(view, value == null ? 0.0f : ((Double) value).floatValue());
        break;
      case "textBreakStrategy":
        ((MarkdownTextManager) mViewManager).setTextBreakStrategy(view, value == null ? "highQuality" : (String) value);
        break;
      case "lineBreakStrategyIOS":
        ((MarkdownTextManager) mViewManager).setLineBreakStrategyIOS(view, value == null ? "none" : (String) value);
        break;
      case "allowTrailingMargin":
        ((MarkdownTextManager) mViewManager).setAllowTrailingMargin(view, value == null ? false : (boolean) value);
        break;
      case "writingDirection":
        ((MarkdownTextManager) mViewManager).setWritingDirection(view, value == null ? "first-strong" : (String) value);
        break;
      case "accessibilityLabels":
        ((MarkdownTextManager) mViewManager).setAccessibilityLabels(view, (ReadableMap) value);
        break;
      default:
        super.setProperty(view, propName, value);
        break;
    }
  }
}
