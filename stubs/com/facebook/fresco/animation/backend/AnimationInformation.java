// Stand-in for Fresco's com.facebook.fresco.animation.backend.AnimationInformation.
package com.facebook.fresco.animation.backend;

public interface AnimationInformation {
  int getFrameCount();

  int getFrameDurationMs(int frameNumber);

  int getLoopDurationMs();

  int getWidth();

  int getHeight();

  int getLoopCount();
}
