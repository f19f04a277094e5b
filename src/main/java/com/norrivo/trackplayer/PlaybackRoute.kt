/*
 * Tells RefreshController whether a resume or live-edge seek acts locally or on a cast receiver.
 */
package com.norrivo.trackplayer

/**
 * Where playback runs: on this device, or on a cast receiver.
 */
enum class PlaybackRoute {
  LOCAL,
  REMOTE_CAST,
}
