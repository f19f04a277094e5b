/*
 * Keeps the React shadow node's height in step with the edited text. It re-measures the view's
 * text through the TextMeasurer cache, keyed by view id. Only when the size changes does it push a
 * counter state update so the node measures again.
 */
package app.input.bridge;

import android.text.Editable;
import android.text.TextPaint;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.StateWrapper;
import com.swmansion.enriched.markdown.input.EnrichedTextInputView;

import kotlin.jvm.internal.Intrinsics;

public final class HeightUpdater {
  private final EnrichedTextInputView view;
  /**
   * Value sent in each state update; the post-increment sends 0 first and a larger number after
   * that, so each update differs from the last.
   */
  private int heightRecalcCounter;

  public HeightUpdater(EnrichedTextInputView view) {
    Intrinsics.checkNotNullParameter(view, "view");
    this.view = view;
  }

  public final void recalculateHeight() {
    // With no state wrapper nothing is measured, so the cache entry is left untouched.
    if (this.view.getStateWrapper() == null) return;

    Editable text = this.view.getText();

    TextPaint paint = this.view.getPaint();
    Intrinsics.checkNotNull(paint);
    if (TextMeasurer.instance.updateMeasurement(this.view.getId(), text, paint)) {
      // Bumping the counter makes the shadow node measure again
      WritableMap updatedState = com.facebook.react.bridge.Arguments.createMap();
      updatedState.putInt("forceHeightRecalculationCounter", this.heightRecalcCounter++);

      StateWrapper stateWrapper = this.view.getStateWrapper();
      if (stateWrapper != null) stateWrapper.updateState(updatedState);
    }
  }

  public final void invalidateMeasurement() {
    // Drops this view's cache entry, so the next measure falls back to the default text.
    TextMeasurer.instance.evictMeasurement(this.view.getId());
  }
}
