// Stand-in for com.facebook.yoga.YogaMeasureMode: how a measured size is bounded.
package com.facebook.yoga;

public enum YogaMeasureMode {
  UNDEFINED,
  EXACTLY,
  AT_MOST
}
