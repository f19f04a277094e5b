/*
 * Routes remote commands to JS. With no React runtime, commands wait in a backlog ordered by
 * posting time, ReactBootManager is asked to boot one, and the backlog is handed over once the
 * runtime is ready. Each command carries a native fallback that runs if the command goes stale
 * FRESH_MS after posting. A sweep posted with every backlog entry catches entries that are never
 * delivered. A timer per delivered task runs the fallback unless completeHeadlessTask removes the
 * task first.
 */
package com.norrivo.trackplayer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference
import trackplayer.models.PlaybackEvent
import trackplayer.models.PlayerConfig
import trackplayer.models.RemoteCommandEvent

/**
 * Carries events from native code to JS. A remote command that finds no running React runtime is
 * kept in a backlog while PlayerConfig.autoStartJs allows a native boot of the runtime; the
 * booted runtime gets it as a headless task, which JS ends with completeHeadlessTask(id). A
 * command that no runtime takes within [FRESH_MS] runs its native default.
 */
object EventBroker {
  const val REMOTE_COMMAND_EVENT = "remote-command"
  private const val FRESH_MS = 5_000L

  /**
   * postedAt comes from elapsedRealtime, which keeps counting through deep sleep and ignores
   * wall-clock changes, so an entry's age stays correct while the device sleeps.
   */
  private class Backlogged(val event: RemoteCommandEvent, val postedAt: Long, val onUndelivered: () -> Unit)

  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Held weakly so that a torn-down React context can be collected even if detach is never called.
   */
  private var attached: WeakReference<ReactApplicationContext>? = null
  private val backlog = ArrayDeque<Backlogged>()
  /**
   * Keyed by the event id, which JS sends back as the token of completeHeadlessTask.
   */
  private val headlessTasks = linkedMapOf<String, Backlogged>()

  /** The module's context becomes the target of the service's events. */
  fun attach(context: ReactApplicationContext) {
    attached = WeakReference(context)
    ReactBootManager.INSTANCE.onReactContextAttached(context)
  }

  fun detach(context: ReactApplicationContext) {
    // Only the context that is still attached gets cleared, so a late detach from an old context
    // does not drop a newer one.
    if (attached?.get() === context) attached = null
  }

  /** The attached React context while its instance is active. */
  fun resolveContext(applicationContext: Context): ReactApplicationContext? =
    attached?.get()?.takeIf { it.hasActiveReactInstance() }

  /** The attached context, else the one of the application's React host. */
  fun currentReactContext(applicationContext: Context): ReactApplicationContext? =
    resolveContext(applicationContext) ?: ReactContextResolver.INSTANCE.getReactContext(applicationContext)

  fun sendEvent(context: ReactApplicationContext, event: PlaybackEvent) {
    // Maps and Bundles become native maps, and map keys are turned into strings, so a key 1
    // arrives as "1". Any other payload is emitted unchanged.
    val payload = when (val value = event.payload) {
      is Map<*, *> -> Arguments.makeNativeMap(value.entries.associate { (k, v) -> k.toString() to v })
      is Bundle -> Arguments.fromBundle(value)
      else -> value
    }
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(event.name, payload)
  }

  /**
   * Sends [event] to JS through [context]; without an active context the event waits for a
   * booted runtime if autoStartJs is on, and otherwise [onUndelivered] runs at once.
   */
  fun postEvent(
    applicationContext: Context,
    event: RemoteCommandEvent,
    context: ReactApplicationContext?,
    onUndelivered: () -> Unit,
  ) {
    if (context != null && context.hasActiveReactInstance()) {
      sendEvent(context, toPlaybackEvent(event))
      return
    }
    // The config is read from storage on every call, so a change to autoStartJs applies to the
    // next command.
    if (!PlayerConfig().load(applicationContext).autoStartJs) {
      onUndelivered()
      return
    }
    backlog.addLast(Backlogged(event, SystemClock.elapsedRealtime(), onUndelivered))
    // This sweep fires when the new entry turns stale, so its fallback still runs if no runtime
    // ever boots. The Boolean result is ignored.
    mainHandler.postDelayed({ hasFreshBacklog() }, FRESH_MS)
    ReactBootManager.INSTANCE.onAppStart(applicationContext)
  }

  /** Drops the stale backlog, running its native defaults, and tells whether any is left. */
  fun hasFreshBacklog(): Boolean {
    val now = SystemClock.elapsedRealtime()
    // The backlog is in posting order, so the loop stops at the first fresh entry. With entries
    // posted 6 s and 2 s ago, the first is dropped and its fallback runs, and the second stays.
    while (backlog.isNotEmpty() && now - backlog.first().postedAt >= FRESH_MS) backlog.removeFirst().onUndelivered()
    return backlog.isNotEmpty()
  }

  /**
   * Hands the fresh backlog to the booted runtime as headless tasks, after the runtime's current
   * work so that its JS listens. A task that JS has not completed when it goes stale runs its
   * native default.
   */
  fun onBootRuntimeReady(context: ReactApplicationContext) {
    mainHandler.post {
      // Stale entries are swept first, so only commands with time left get sent. Each command is
      // registered in headlessTasks before its event is emitted.
      if (hasFreshBacklog()) while (backlog.isNotEmpty()) {
        val task = backlog.removeFirst()
        headlessTasks[task.event.id] = task
        sendEvent(context, toPlaybackEvent(task.event))
        // The time left counts from posting, not from delivery. An entry posted 3 s before
        // delivery gives JS 2000 ms to complete it.
        val left = FRESH_MS - (SystemClock.elapsedRealtime() - task.postedAt)
        // If completeHeadlessTask already removed the id, remove returns null and the fallback
        // does not run. Otherwise the fallback runs exactly once.
        mainHandler.postDelayed({ headlessTasks.remove(task.event.id)?.onUndelivered?.invoke() }, left)
      }
    }
  }

  fun completeHeadlessTask(context: ReactApplicationContext, token: String) {
    // Posting keeps the removal in order with the main-thread posts that registered tasks. A token
    // that is not present is ignored.
    mainHandler.post { headlessTasks.remove(token) }
  }

  /**
   * sendEvent turns this map into a native map. The id is the token JS returns through
   * completeHeadlessTask.
   */
  private fun toPlaybackEvent(event: RemoteCommandEvent) = PlaybackEvent(
    REMOTE_COMMAND_EVENT,
    mapOf("id" to event.id, "registration" to event.registration, "command" to event.command, "payload" to event.payload),
  )
}
