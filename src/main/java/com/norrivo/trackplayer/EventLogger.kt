/*
 * Writes native React boot steps to logcat under the TrackPlayer tag, at info level for steps and
 * warning level for failures. A null reason prints as "retry".
 */
package com.norrivo.trackplayer

import android.content.Context
import android.util.Log

/**
 * Logs the steps of a native boot of the React runtime: [source] 1 is a first attempt, 2 the
 * retry.
 */
object EventLogger {
  fun log(context: Context, source: Int, event: String, reason: BootReason?, error: Throwable? = null) {
    Log.i("TrackPlayer", "React boot $event (attempt $source, ${reason?.eventName ?: "retry"})", error)
  }

  fun logFailure(context: Context, source: Int, cause: String, reason: BootReason?, error: Throwable?) {
    Log.w("TrackPlayer", "React boot failed: $cause (attempt $source, ${reason?.eventName ?: "retry"})", error)
  }
}
