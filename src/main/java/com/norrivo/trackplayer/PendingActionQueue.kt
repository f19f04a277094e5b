/*
 * Holds remote commands while JavaScript decides whether to handle them, and runs the native
 * action instead when JS does not take them. enqueue stores an entry under a random id, stamps it
 * with the current target, registration token, epoch and a five-second deadline, then emits it to
 * JS. Later, acknowledge, release, fire and reset remove the entry and run it natively or through
 * a caller's queue. Every run passes through runIfDue on the main thread, which drops entries
 * whose target was replaced or whose deadline passed. All mutable fields are shared across threads
 * and guarded by lock.
 */
package com.norrivo.trackplayer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import trackplayer.models.PlaybackEvent
import trackplayer.models.RemoteCommandEvent
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference
import java.util.UUID

internal class PendingActionQueue(
    context: ReactApplicationContext,
    private val clock: () -> Long = SystemClock::elapsedRealtime
) {
    /**
     * A weak reference, so the queue does not keep the React context alive; enqueue returns false
     * once the context is gone.
     */
    private val contextRef = WeakReference(context)
    /**
     * postRun uses this handler to move native runs onto the main thread, which runIfDue checks
     * for.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    // Owner, Service, & Generation Bound To Pending Work
    private class ServiceTarget(val owner: TrackPlayerSession, val service: TrackPlayerPlaybackService, val generation: Long)

    // Bind Payloads To Epoch & Timeout
    private class PendingAction(
        val target: ServiceTarget,
        val registration: String,
        val epoch: Long,
        val deadline: Long,
        val action: () -> Boolean?,
        var done: Boolean = false
    )

    /**
     * Insertion-ordered map from event id to entry; enqueue stops storing entries once MAX_PENDING
     * live ones are held.
     */
    private val pending = linkedMapOf<String, PendingAction>()

    // Epoch Changes On Each Reset
    private var registration = ""
    private var epoch = 0L
    /**
     * Highest owner sequence seen by detach. attach ignores owners whose sequence is not above it:
     * after detaching an owner with sequence 4, an owner with sequence 4 is rejected and one with
     * 5 is accepted.
     */
    private var floor = 0L
    private var commands = setOf<String>()
    private var target: ServiceTarget? = null

    companion object {
        private const val TIMEOUT_MS = 5L * 1000L
        private const val MAX_PENDING = 32
    }

    // Replace Registration, Run Unfinished Work Natively
    fun reset(token: String, registeredCommands: Set<String>) {
        // Only entries not yet kept by acknowledge are returned for a native run. Kept entries are
        // dropped with the rest, so release can no longer find them.
        val stale = synchronized(lock) {
            val values = pending.values.filterNot { it.done }
            pending.clear()
            registration = token
            // Bumping epoch makes release refuse any entry created before this reset.
            epoch += 1
            commands = registeredCommands.toSet()
            values
        }
        // Run Unfinished Work On Main Thread
        stale.forEach(::postRun)
    }

    fun acknowledge(id: String, registration: String, keep: Boolean): Boolean {
        val acknowledged = synchronized(lock) {
            val entry = pending[id] ?: return false

            // Verify Registration & Timeout
            if (entry.registration != registration || entry.done) return false
            // The deadline is exclusive. An entry created at clock 10000 expires at 15000, so an
            // acknowledgement at exactly 15000 is rejected.
            if (clock() >= entry.deadline) {
                pending.remove(id)
                return false
            }
            // keep marks the entry done and leaves it in the map for a later release or
            // discardCompleted; fire and reset then skip it.
            if (keep) {
                entry.done = true
                return true
            }
            pending.remove(id)
        }

        // Committed To Native Dispatch
        if (acknowledged != null) postRun(acknowledged)
        return false
    }

    // Reject Owners Not Newer Than Last Detached
    fun attach(owner: TrackPlayerSession, service: TrackPlayerPlaybackService, generation: Long) {
        synchronized(lock) {
            if (owner.sequence <= floor) return

            val current = target
            // Re-attaching the same owner, service and generation keeps pending work. Any
            // difference clears that work without running it.
            if (current?.owner === owner &&
                current.service === service &&
                current.generation == generation
            ) return

            // Drop Work Bound To Previous Target
            pending.clear()
            target = ServiceTarget(owner, service, generation)
        }
    }

    // Drop Target & Pending Work, Optionally Only For Given Owner
    fun detach(owner: TrackPlayerSession? = null) {
        synchronized(lock) {
            // When an owner is given, detach acts only if that owner is the current target, so a
            // stale owner cannot drop a newer one.
            if (owner != null && target?.owner !== owner) return
            floor = maxOf(floor, target?.owner?.sequence ?: 0L)
            target = null
            pending.clear()
        }
    }

    // Remove Entry Already Marked Done
    fun discardCompleted(id: String) {
        synchronized(lock) {
            if (pending[id]?.done == true) pending.remove(id)
        }
    }

    // Run Unfinished Entry Natively
    fun fire(id: String) {
        val action = synchronized(lock) {
            val entry = pending[id] ?: return
            if (entry.done) return
            pending.remove(id)
        }
        if (action != null) postRun(action)
    }

    fun wrap(action: () -> Boolean?): () -> Boolean {
        val entry = synchronized(lock) {
            // Without a target, the wrapper always returns false. Otherwise the entry is never put
            // in pending, so only the returned wrapper can run it.
            val currentTarget = target ?: return { false }
            PendingAction(
                currentTarget,
                registration,
                epoch,
                clock() + TIMEOUT_MS,
                action
            )
        }

        return { runIfDue(entry) }
    }

    fun canRun(command: String): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())

        val currentTarget = synchronized(lock) {
            target?.takeIf { command in commands }
        } ?: return false

        return isAttached(currentTarget)
    }

    fun clear() {
        synchronized(lock) { pending.clear() }
    }

    // Dispatch Held Entry For Current Registration & Epoch
    fun release(id: String, enqueue: ((() -> Unit) -> Unit)) {
        val entry = synchronized(lock) {
            val value = pending[id] ?: return
            // Only a kept entry from the current registration and epoch is released; anything else
            // stays in the map untouched.
            if (!value.done || value.registration != registration || value.epoch != epoch) {
                return
            }
            pending.remove(id)
        }

        // Execute Through Caller's Queue
        if (entry != null) enqueue { runIfDue(entry) }
    }

    fun enqueue(command: String, event: PlaybackEvent, nativeAction: () -> Boolean?): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())

        val context = contextRef.get() ?: return false
        val currentTarget = synchronized(lock) { target } ?: return false
        // Attachment is checked outside the lock, so the locked block below rechecks that target
        // was not swapped in the meantime.
        if (!isAttached(currentTarget)) return false

        val id = UUID.randomUUID().toString()
        var overflow = false
        val action = synchronized(lock) {
            if (target !== currentTarget || command !in commands) return false
            // Expired entries are purged before counting, so only live entries count toward
            // MAX_PENDING.
            pending.values.removeAll { clock() >= it.deadline }

            val entry = PendingAction(
                currentTarget,
                registration,
                epoch,
                clock() + TIMEOUT_MS,
                nativeAction
            )

            // Run Natively If JS Queue Is Full
            overflow = pending.size >= MAX_PENDING
            // With 32 live entries, the 33rd is neither stored nor emitted.
            if (!overflow) {
                pending[id] = entry
            }
            entry
        }

        // The overflowing entry runs natively at once. An emitted entry's callback calls fire(id),
        // which runs the action natively only if the entry is still pending and not kept.
        if (overflow) {
            runIfDue(action)
        } else {
            // Emit Command Event To JS
            EventBroker.postEvent(
                context.applicationContext,
                RemoteCommandEvent(id, action.registration, command, event.payload),
                context
            ) { fire(id) }
        }
        return true
    }

    // Execute Only Current Target & Unexpired Action
    private fun runIfDue(action: PendingAction): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())
        val current = synchronized(lock) {
            // The target is compared by identity, so any new ServiceTarget from attach invalidates
            // older entries, even for the same owner.
            action.target === target && clock() < action.deadline
        }

        // Returns true once the action has run, whatever the action itself returns.
        if (!current || !isAttached(action.target)) return false

        action.action()
        return true
    }

    private fun postRun(action: PendingAction) {
        mainHandler.post { runIfDue(action) }
    }

    private fun isAttached(current: ServiceTarget): Boolean =
        current.owner.isAttachedTo(current.service.applicationContext)
}
