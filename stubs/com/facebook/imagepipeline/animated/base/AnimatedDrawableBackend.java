// Stand-in for Fresco's com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend (the
// decoded animated image that a drawable draws).
package com.facebook.imagepipeline.animated.base;

public interface AnimatedDrawableBackend {
  int getDurationMs();

  int getFrameCount();

  int getLoopCount();

  int getWidth();

  int getHeight();

  int getDurationMsForFrame(int frameNumber);
}
