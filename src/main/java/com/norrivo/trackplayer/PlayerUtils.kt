/*
 * Helpers for the player module. One inserts into the queue and prepares a player whose queue was
 * empty. One extracts a url and turns failure or blank text into null. One saves setup options
 * while keeping the commands already configured.
 */
package com.norrivo.trackplayer

import android.content.Context
import androidx.media3.common.Player
import com.facebook.react.bridge.ReadableMap
import trackplayer.models.PlayerConfig

object PlayerUtils {
  /**
   * Runs [insert] for [count] new items; nothing runs for none. Items added to an empty queue are
   * prepared, as setMediaItem does, so that they load without a separate call.
   */
  fun runQueueInsertion(player: Player, count: Int, insert: () -> Unit) {
    if (count == 0) return
    // Checked before insert runs, because afterwards the item count no longer shows that the queue
    // was empty.
    val wasEmpty = player.mediaItemCount == 0
    insert()
    if (wasEmpty) player.prepare()
  }

  /** The item's url, or null when it has none or the map is malformed. */
  fun resolvePreloadUrl(item: ReadableMap, extract: () -> String?): String? =
    if (!item.hasKey("url")) null else runCatching(extract).getOrNull()?.takeIf { it.isNotBlank() }

  /** Saves the setup options; the commands set earlier through setCommands are kept. */
  fun saveSetupOptions(context: Context, options: ReadableMap) {
    PlayerConfig.update(context) { PlayerConfig.fromReadableMap(options).copyCommandsFrom(it) }
  }
}
