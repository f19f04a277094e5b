// Stand-in for React Native's com.facebook.systrace.Systrace: sections go to Android's own trace.
package com.facebook.systrace;

import android.os.Trace;

public final class Systrace {
  private Systrace() {}

  public static void beginSection(long tag, String sectionName) {
    Trace.beginSection(sectionName);
  }

  public static void endSection(long tag) {
    Trace.endSection();
  }
}
