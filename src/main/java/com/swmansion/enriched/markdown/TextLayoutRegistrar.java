/*
 * Passes a view's current text and paint to the shared text layout cache, keyed by the view's id,
 * and drops that entry on request.
 */
package com.swmansion.enriched.markdown;

import kotlin.jvm.internal.Intrinsics;

import android.text.TextPaint;

public final class TextLayoutRegistrar {
  private final EnrichedTextView view;

  public TextLayoutRegistrar(EnrichedTextView view) {
    Intrinsics.checkNotNullParameter(view, "view");
    this.view = view;
  }

  public final void updateLayout() {
    CharSequence text = this.view.getText();
    TextPaint paint = this.view.getPaint();
    // Throws if the view has no paint yet, so the cache is never updated with a null paint.
    Intrinsics.checkNotNull(paint);
    TextLayoutCache.INSTANCE.update(this.view.getId(), text, paint);
  }

  public final void removeLayout() {
    // Uses the same id key as updateLayout.
    TextLayoutCache.INSTANCE.remove(this.view.getId());
  }
}
