/*
 * Registers this library with React Native by supplying three view managers and no native modules;
 * React Native calls both methods with the application context, which each method requires to be
 * non-null.
 */
package com.swmansion.enriched.markdown;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.swmansion.enriched.markdown.input.EnrichedMarkdownTextInputManager;

import java.util.ArrayList;
import java.util.List;

public final class EnrichedMarkdownPackage implements ReactPackage {
  @Override
  public List createNativeModules(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    // No native modules are exposed, so the returned list is empty.
    return CollectionsKt.emptyList();
  }

  @Override
  public List createViewManagers(
    ReactApplicationContext reactContext
  ) {
    Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    // A fresh mutable list is built on each call, and each call creates new manager instances.
    List result = new ArrayList<>();
    result.add(new EnrichedMarkdownTextManager());
    result.add(new EnrichedMarkdownManager());
    result.add(new EnrichedMarkdownTextInputManager());
    return result;
  }
}
