/*
 * Reads the four transport-button labels from the string resources of a Context, so they follow
 * that context's locale.
 */
package com.norrivo.trackplayer

import com.quasatia.expo.R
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
     * Each call reads the resources anew; nothing is cached.
     */
    fun fromContext(context: Context): MediaButtonLabels =
      MediaButtonLabels(
        skipBackward = context.getString(R.string.trackplayer_skip_backward),
        skipForward = context.getString(R.string.trackplayer_skip_forward),
        previous = context.getString(R.string.trackplayer_previous),
        next = context.getString(R.string.trackplayer_next),
      )
  }
}
