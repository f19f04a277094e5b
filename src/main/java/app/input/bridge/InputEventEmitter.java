/*
 * Turns the state of one EnrichedTextInputView into React Native events. Each emit method builds
 * an event from the surface id and the view's id and passes it to dispatchEvent. dispatchEvent
 * drops it while the view blocks emitting or when the context is not a ReactContext. Style flags
 * are resolved from pending additions, then pending removals, then the formatting store. Two
 * fields remember the last cursor rect and style map, so those two events go out only on change.
 */
package app.input.bridge;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.swmansion.enriched.markdown.input.EnrichedTextInputView;

import events.CaretRectEvent;
import events.CursorRectEvent;
import events.IndicatorEndEvent;
import events.IndicatorStartEvent;
import events.IndicatorTextEvent;
import events.InputBlurEvent;
import events.InputFocusEvent;
import events.LinkEvent;
import events.RangeEvent;
import events.SelectionChangeEvent;
import events.StyleStateEvent;
import events.TextAtOffsetEvent;
import events.TextChangeEvent;
import events.TextInputEvent;

import formatting.FormattingStore;
import formatting.MarkdownText;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import model.CursorRect;
import model.FormattingStyle;

public final class InputEventEmitter {
  private final EnrichedTextInputView view;
  /**
   * Last map sent by emitStyleState; it starts empty, so the first call that finds any style
   * entries emits.
   */
  private Map activeStyles;
  /**
   * Last rect sent by emitCursorRect; null until then, so the first computed rect, never null, is
   * always emitted.
   */
  private CursorRect lastRect;

  public InputEventEmitter(EnrichedTextInputView view) {
    Intrinsics.checkNotNullParameter(view, "view");
    this.view = view;
    this.activeStyles = MapsKt.emptyMap();
  }

  /**
   * Reads the caret from the text layout at the selection start and adds the view padding.
   * Example: x 100 px plus padding 20 px at density 2.0 gives 60.
   */
  private final CursorRect computeCursorRect() {
    Layout layout = this.view.getLayout();
    int cursorPosition = this.view.getSelectionStart();

    // No layout yet, or no selection (negative start), gives an all-zero rect instead of querying
    // the layout.
    if (layout == null || cursorPosition < 0) return new CursorRect(0.0F, 0.0F, 0.0F, 0.0F);

    int line = layout.getLineForOffset(cursorPosition);
    float x = layout.getPrimaryHorizontal(cursorPosition) + this.view.getPaddingLeft();
    float top = layout.getLineTop(line) + this.view.getPaddingTop();
    float bottom = layout.getLineBottom(line) + this.view.getPaddingTop();
    // Fixed caret width in pixels; at density 2.0 it is reported as 1.0.
    float width = 2.0F;
    float density = this.view.getResources().getDisplayMetrics().density;
    // Converted from pixels to density-independent units
    return new CursorRect(x / density, top / density, width / density, (bottom - top) / density);
  }

  private final void dispatchEvent(Event event) {
    // While the view blocks emitting, every event built by the emit methods is discarded here.
    if (this.view.getBlockEmitting()) return;

    Context context = this.view.getContext();
    ReactContext reactContext = context instanceof ReactContext ? (ReactContext) context : null;

    if (reactContext == null) return;

    // Events go to the dispatcher for this view's tag; when none is found the event is dropped
    // without error.
    EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, this.view.getId());

    if (dispatcher != null) dispatcher.dispatchEvent(event);
  }

  /**
   * A real range (start < end) asks the store whether the style appears anywhere in it. A
   * collapsed selection uses the caret check, which also honours pending styles.
   */
  private static boolean resolveStyleActive(boolean hasRange, FormattingStore formattingStore, int start, int end, InputEventEmitter emitter, FormattingStyle formattingStyle) {
    if (hasRange) return formattingStore.hasStyleInRange(formattingStyle, start, end);

    return emitter.isStyleActive(formattingStyle, start);
  }

  /**
   * Pending additions win over pending removals, which win over what the store holds at the
   * position. A style listed in both pending sets reports true.
   */
  private final boolean isStyleActive(FormattingStyle formattingStyle, int cursorPosition) {
    if (this.view.getPendingStyles().contains(formattingStyle)) return true;
    if (this.view.getPendingStyleRemovals().contains(formattingStyle)) return false;

    return this.view.getFormattingStore().hasStyleAt(formattingStyle, cursorPosition);
  }

  /**
   * Converts the editable's markdown to plain text with the view's parser config; null text is
   * treated as empty.
   */
  private final String currentText() {
    Editable text = this.view.getText();
    String markdown = text != null ? text.toString() : null;

    if (markdown == null) markdown = "";

    return MarkdownText.instance.toPlainText(markdown, this.view.getParserConfig());
  }

  private final int getRootTag() {
    Context context = this.view.getContext();
    ReactContext reactContext = context instanceof ReactContext ? (ReactContext) context : null;

    // -1 without a ReactContext; dispatchEvent drops the event in that case anyway.
    if (reactContext == null) return -1;

    return UIManagerHelper.getSurfaceId(reactContext);
  }

  public final void emitInputFocus() {
    dispatchEvent(new InputFocusEvent(getRootTag(), this.view.getId()));
  }

  public final void emitCursorRect() {
    CursorRect cursorRect = computeCursorRect();
    // An unchanged rect sends nothing and leaves lastRect as it is.
    if (Intrinsics.areEqual(cursorRect, this.lastRect)) return;

    this.lastRect = cursorRect;
    dispatchEvent(new CursorRectEvent(getRootTag(), this.view.getId(), cursorRect));
  }

  public final void emitTextChange() {
    dispatchEvent(new TextChangeEvent(getRootTag(), this.view.getId(), currentText()));
  }

  public final void emitIndicatorWithText(String indicator, String text) {
    Intrinsics.checkNotNullParameter(indicator, "indicator");
    Intrinsics.checkNotNullParameter(text, "text");

    dispatchEvent(new IndicatorTextEvent(getRootTag(), this.view.getId(), indicator, text));
  }

  /**
   * Unlike emitTextChange, sends the raw editable string without the plain-text conversion.
   */
  public final void emitTextInput() {
    Editable text = this.view.getText();

    String input = text != null ? text.toString() : null;
    if (input == null) input = "";

    dispatchEvent(new TextInputEvent(getRootTag(), this.view.getId(), input));
  }

  public final void emitSelectionStyles(String itemText, String selectedText, int start, int end) {
    Intrinsics.checkNotNullParameter(itemText, "itemText");
    Intrinsics.checkNotNullParameter(selectedText, "selectedText");

    FormattingStore formattingStore = this.view.getFormattingStore();
    // Example: start 3, end 3 is a caret, so each flag comes from isStyleActive at 3. Start 3, end
    // 7 asks the store about that range.
    boolean hasRange = start < end;

    SelectionChangeEvent selectionEvent = new SelectionChangeEvent(
      getRootTag(),
      this.view.getId(),
      itemText,
      selectedText,
      start,
      end,
      resolveStyleActive(hasRange, formattingStore, start, end, this, FormattingStyle.BOLD),
      resolveStyleActive(hasRange, formattingStore, start, end, this, FormattingStyle.ITALIC),
      resolveStyleActive(hasRange, formattingStore, start, end, this, FormattingStyle.UNDERLINE),
      resolveStyleActive(hasRange, formattingStore, start, end, this, FormattingStyle.STRIKETHROUGH),
      resolveStyleActive(hasRange, formattingStore, start, end, this, FormattingStyle.SPOILER),
      resolveStyleActive(hasRange, formattingStore, start, end, this, FormattingStyle.LINK));

    dispatchEvent(selectionEvent);
  }

  public final void emitIndicatorStart(String indicator) {
    Intrinsics.checkNotNullParameter(indicator, "indicator");
    dispatchEvent(new IndicatorStartEvent(getRootTag(), this.view.getId(), indicator));
  }

  public final void emitInputBlur() {
    dispatchEvent(new InputBlurEvent(getRootTag(), this.view.getId()));
  }

  public final void emitLinkEvent(String text, String url, int start, int end) {
    Intrinsics.checkNotNullParameter(text, "text");
    Intrinsics.checkNotNullParameter(url, "url");

    dispatchEvent(new LinkEvent(getRootTag(), this.view.getId(), text, url, start, end));
  }

  /**
   * Unlike emitCursorRect, sends on every call without comparing to lastRect or updating it. The
   * rect always comes from the selection start; end is only passed along.
   */
  public final void emitCaretRect(int end) {
    CursorRect cursorRect = computeCursorRect();
    dispatchEvent(new CaretRectEvent(getRootTag(), this.view.getId(), end, cursorRect));
  }

  /**
   * Sends the given offset with the whole plain text, not a slice of it.
   */
  public final void emitTextAtOffset(int start) {
    dispatchEvent(new TextAtOffsetEvent(getRootTag(), this.view.getId(), start, currentText()));
  }

  public final void emitRangeEvent(int start, int end) {
    dispatchEvent(new RangeEvent(getRootTag(), this.view.getId(), start, end));
  }

  public final void emitIndicatorEnd(String indicator) {
    Intrinsics.checkNotNullParameter(indicator, "indicator");
    dispatchEvent(new IndicatorEndEvent(getRootTag(), this.view.getId(), indicator));
  }

  /**
   * Builds a map from every FormattingStyle entry to whether it is active at the selection start,
   * in entry order.
   */
  public final void emitStyleState() {
    int selectionStart = this.view.getSelectionStart();
    Iterable<FormattingStyle> formattingStyles = FormattingStyle.getEntries();

    // Sized from the entry count, with a minimum capacity of 16.
    Map styles = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(formattingStyles, 10)), 16));

    for (FormattingStyle style : formattingStyles) {
      styles.put(style, Boolean.valueOf(isStyleActive(style, selectionStart)));
    }

    // Only emit when the set of active styles changed
    if (Intrinsics.areEqual(styles, this.activeStyles)) return;

    this.activeStyles = styles;
    // Each lookup falls back to false if a key is absent from the map.
    boolean isBold = ((Boolean) styles.get(FormattingStyle.BOLD)) != null ? ((Boolean) styles.get(FormattingStyle.BOLD)).booleanValue() : false;
    Boolean italic = (Boolean) styles.get(FormattingStyle.ITALIC);
    boolean isItalic = italic != null ? italic.booleanValue() : false;
    Boolean underline = (Boolean) styles.get(FormattingStyle.UNDERLINE);
    boolean isUnderline = underline != null ? underline.booleanValue() : false;
    Boolean strikethrough = (Boolean) styles.get(FormattingStyle.STRIKETHROUGH);
    boolean isStrikethrough = strikethrough != null ? strikethrough.booleanValue() : false;
    Boolean spoiler = (Boolean) styles.get(FormattingStyle.SPOILER);
    boolean isSpoiler = spoiler != null ? spoiler.booleanValue() : false;
    Boolean link = (Boolean) styles.get(FormattingStyle.LINK);
    boolean isLink = link != null ? link.booleanValue() : false;

    dispatchEvent(new StyleStateEvent(getRootTag(), this.view.getId(), isBold, isItalic, isUnderline, isStrikethrough, isSpoiler, isLink));
  }
}
