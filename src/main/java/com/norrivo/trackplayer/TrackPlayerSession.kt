package com.norrivo.trackplayer

import android.content.Context
import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Identity token for one controller connection, registered under a random id and holding a weak
 * reference to its React context.
 */
internal class TrackPlayerSession(
  context: ReactApplicationContext,
  val owner: PendingActionQueue?,
) {
  val controllerId: String = UUID.randomUUID().toString()

  private val contextRef = WeakReference(context)

  /** Monotonically increasing creation stamp. */
  val sequence: Long = ++sessionCounter

  var active = false

  init {
    // Registered on construction; the entry stays until release().
    sessions[controllerId] = this
  }

  fun toBundle(): Bundle = Bundle().apply {
    putString("com.norrivo.trackplayer.controller", controllerId)
  }

  /**
   * All three must hold: active, still registered, and the referenced context is alive and matches
   * the resolved one.
   */
  fun isAttachedTo(applicationContext: Context): Boolean =
    active &&
      sessions[controllerId] === this &&
      contextRef.get()?.let { it === EventBroker.resolveContext(applicationContext) } == true

  fun release() {
    owner?.detach(this)
    active = false
    sessions.remove(controllerId)
  }

  companion object {
    // Registry of sessions by controller id; entries are removed through release().
    private val sessions = linkedMapOf<String, TrackPlayerSession>()
    private var sessionCounter = 0L

    /** Looks up the session whose id is stored in [hints]; null when released or unknown. */
    fun fromBundle(hints: Bundle): TrackPlayerSession? =
      sessions[hints.getString("com.norrivo.trackplayer.controller")]

    fun disposeStale(context: ReactApplicationContext) {
      // A collected context also counts as stale; stale sessions stay registered and only their
      // owner's pending work is cleared.
      sessions.values.filter { it.contextRef.get() !== context }
        .forEach { stale -> stale.owner?.clear() }
    }
  }
}
