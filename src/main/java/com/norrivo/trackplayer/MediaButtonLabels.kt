package com.norrivo.trackplayer

import I1.P8_2
import android.content.Context

/**
 * The localized labels of the four transport buttons (skipBackward, skipForward, previous, next).
 */
internal data class MediaButtonLabels(
  val skipBackward: String,
  val skipForward: String,
  val previous: String,
  val next: String,
) {
  companion object {
    /**
     * Labels come from string resources, so they follow the context's current locale.
     */
    fun fromContext(context: Context): MediaButtonLabels =
      MediaButtonLabels(
        skipBackward = context.getString(P8_2.u),
        skipForward = context.getString(P8_2.v),
        previous = context.getString(P8_2.x),
        next = context.getString(P8_2.w),
      )
  }
}
