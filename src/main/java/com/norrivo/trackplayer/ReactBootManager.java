/*
 * Starts the React runtime in the background when the player needs JavaScript but no live React
 * context exists, and hands each context that becomes active to the event broker. Requests come
 * from app start, a library root request or an attached context and are moved to the main thread.
 * boot checks for a live context, the autoStartJs setting and a pending reason, then consults
 * bootState. startBoot shows a notification, arms a stall timer and asks the host booter to start;
 * finishBoot takes the result back on the main thread and either calls onReactReady or records a
 * failure. A failed first attempt gets one retry after RETRY_COOLDOWN_MS, while a failed retry
 * leaves the manager inactive until a later library root request; all state is written only on the
 * main thread.
 */
package com.norrivo.trackplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.ref.WeakReference;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import trackplayer.models.PlayerConfig;

public final class ReactBootManager {
    /**
     * Serves both as the delay before retrying a failed first attempt and as the wait before a
     * library root request may boot again after a failed retry.
     */
    private static final long RETRY_COOLDOWN_MS = 30_000L;

    public static final ReactBootManager INSTANCE = new ReactBootManager();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each started attempt takes the next id, so callbacks and timers from an older attempt can be
     * told apart.
     */
    private static long nextBootId = 1L;
    private static RetryState bootState = RetryState.Idle.INSTANCE;
    /**
     * 1 for a first attempt and 2 for the retry; it is reported with the "running" event and stays
     * 0 until a boot starts.
     */
    private static int bootSource;
    private static BootReason bootReason;
    /**
     * Set by a library root request and cleared only when a context becomes ready, so the reason
     * stays LIBRARY_ROOT across retries.
     */
    private static boolean bootPending;
    private static boolean skipWarned;
    /**
     * Clock time at which retries were exhausted; null otherwise.
     */
    private static Long cooldownStart;
    /**
     * The last context passed to onRuntimeReady, held weakly so that a destroyed context can still
     * be collected.
     */
    private static WeakReference<ReactApplicationContext> activeContext;

    private static Function0<Long> clock = ElapsedRealtimeSource.INSTANCE;
    private static HostBooter hostBooter = new ReactHostBooter();
    private static NotificationHandler notificationHandler = new DefaultNotificationHandler();

    private static Function1<Context, ReactApplicationContext> contextGetter =
            EventBroker.INSTANCE::currentReactContext;
    /**
     * Boot proceeds only when the stored PlayerConfig enables autoStartJs.
     */
    private static Function1<Context, Boolean> reactEnabledCheck = context -> isReactEnabled(context);
    private static Function0<Boolean> hasFreshBacklog = EventBroker.INSTANCE::hasFreshBacklog;
    private static Function1<ReactApplicationContext, Unit> onRuntimeReady = context -> {
        EventBroker.INSTANCE.onBootRuntimeReady(context);
        return Unit.INSTANCE;
    };

    private ReactBootManager() {}

    public int getBootSource() {
        return bootSource;
    }

    public void onAppStart(Context applicationContext) {
        Context context = applicationContext.getApplicationContext();
        runOnMain(() -> runBacklogBoot(context));
    }

    public void onReactContextAttached(ReactApplicationContext context) {
        runOnMain(() -> attachContextNow(context));
    }

    public void onLibraryRootRequested(Context applicationContext) {
        Context context = applicationContext.getApplicationContext();
        // Always posts, even from the main thread, so the boot runs after the current message
        // rather than inside the caller.
        mainHandler.post(() -> runLibraryBoot(context));
    }


    private static void runNow(Function0<Unit> action) {
        action.invoke();
    }

    private static Unit attachContextNow(ReactApplicationContext context) {
        INSTANCE.onReactReady(context);
        return Unit.INSTANCE;
    }

    private static boolean isReactEnabled(Context context) {
        return new PlayerConfig().load(context).getAutoStartJs();
    }

    private static void runLibraryBoot(Context context) {
        INSTANCE.boot(context, BootReason.LIBRARY_ROOT);
    }

    private static Unit runBacklogBoot(Context context) {
        INSTANCE.boot(context, BootReason.PLAYBACK_EVENT_BACKLOG);
        return Unit.INSTANCE;
    }

    private void boot(Context context, BootReason reason) {
        requireMainThread();

        ReactApplicationContext reactContext = contextGetter.invoke(context);
        if (reactContext != null) {
            onReactReady(reactContext);
            return;
        }
        // With no live context now, forgetting the last one lets the next ready context, even the
        // same object, call onRuntimeReady again.
        activeContext = null;

        if (!reactEnabledCheck.invoke(context)) return;

        if (reason == BootReason.LIBRARY_ROOT) {
            bootPending = true;
        }

        // Null when no library root request is pending and the broker has no fresh backlog; in
        // that case nothing boots.
        BootReason pendingReason = resolveBootReason();
        if (pendingReason == null) return;

        RetryState state = bootState;
        if (Objects.equals(state, RetryState.Idle.INSTANCE)) {
            startBoot(context, 1);
        } else if (state instanceof RetryState.Cooldown) {
            if (clock.invoke() >= ((RetryState.Cooldown) state).getEligibleAtMs()) {
                startBoot(context, 2);
            }
        } else if (Objects.equals(state, RetryState.Inactive.INSTANCE)) {
            // After retries are exhausted only a library root request may boot again, once the cooldown passed
            if (reason == BootReason.LIBRARY_ROOT
                    && cooldownStart != null
                    && clock.invoke() - cooldownStart >= RETRY_COOLDOWN_MS) {
                // Example: retries were exhausted at 200000; a library root request at 229999 is
                // ignored, while one at 230000 clears the mark and starts a fresh first attempt
                // with its own retry. Backlog-only requests never leave this state here.
                cooldownStart = null;
                startBoot(context, 1);
            }
        } else if (!(state instanceof RetryState.Starting)) {
            throw new NoWhenBranchMatchedException();
        }
    }

    private void startBoot(Context context, int source) {
        requireMainThread();

        // Repeats boot's checks, returning without any state change if a context appeared,
        // autoStartJs is off or no reason remains.
        ReactApplicationContext reactContext = contextGetter.invoke(context);
        if (reactContext != null) {
            onReactReady(reactContext);
            return;
        }

        if (!reactEnabledCheck.invoke(context)) return;

        BootReason reason = resolveBootReason();
        if (reason == null) return;

        // Without an active host nothing starts and the state stays as it was; the warning is
        // logged only once.
        if (!hostBooter.hasActiveHost(context)) {
            if (!skipWarned) {
                skipWarned = true;
                Log.w("TrackPlayer", "RNTP cold-start boot requires the bridgeless ReactHost on the Application; skipping boot");
            }
            return;
        }

        // The attempt becomes Starting before any side effect, so a failure in the notification
        // below is handled as this attempt's failure.
        long bootId = nextBootId;
        nextBootId++;
        bootState = new RetryState.Starting(bootId);
        bootSource = source;
        bootReason = reason;

        try {
            notificationHandler.showNotification(
                    context,
                    30_000L);
        } catch (RuntimeException e) {
            // A thrown notification error ends the attempt at once as Faulted, which goes through
            // the normal failure and retry path.
            finishBoot(context, bootId, source, reason, new SetupResult.Faulted(e));
            return;
        }

        EventLogger.INSTANCE.log(context, source, "starting", reason, null);

        // The stall timer fires after 30 s whatever the outcome; onBootStalled ignores it if this
        // attempt is no longer Starting.
        mainHandler.postDelayed(
                () -> onBootStalled(context, bootId, source, reason),
                30_000L);

        try {
            // The callback may arrive on any thread, so the result is moved to the main thread
            // before finishBoot.
            hostBooter.bootAsync(context, result -> {
                runOnMain(() -> {
                    finishBoot(context, bootId, source, reason, result);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            // A synchronous throw from bootAsync is treated like a Faulted result.
            finishBoot(context, bootId, source, reason, new SetupResult.Faulted(e));
        }
    }

    private void finishBoot(Context context, long bootId, int source, BootReason reason, SetupResult result) {
        requireMainThread();

        SetupResult.Completed completed =
                result instanceof SetupResult.Completed ? (SetupResult.Completed) result : null;
        // Prefer the context delivered with the result while it is still active
        ReactApplicationContext reactContext = completed != null ? completed.getContext() : null;
        if (reactContext != null && !reactContext.hasActiveReactInstance()) {
            reactContext = null;
        }
        if (reactContext == null) {
            reactContext = contextGetter.invoke(context);
        }
        // An active context counts as success even when the result was a fault; the state returns
        // to Idle only if this attempt is still the one Starting.
        if (reactContext != null) {
            onReactReady(reactContext);
            RetryState state = bootState;
            RetryState.Starting starting =
                    state instanceof RetryState.Starting ? (RetryState.Starting) state : null;
            if (starting != null && starting.getAttemptId() == bootId) {
                bootState = RetryState.Idle.INSTANCE;
            }
            return;
        }

        RetryState state = bootState;
        RetryState.Starting starting =
                state instanceof RetryState.Starting ? (RetryState.Starting) state : null;
        // A result for an attempt that was superseded or already ended only logs stale-callback.
        if (starting == null || starting.getAttemptId() != bootId) {
            EventLogger.INSTANCE.log(context, source, "stale-callback", reason, null);
            return;
        }

        notificationHandler.release();

        // Completed without a usable context maps to "no-context", Faulted carries its error, and
        // Idle is reported as "cancelled".
        if (completed != null) {
            handleBootFailure(context, bootId, source, reason, "no-context", null);
        } else if (result instanceof SetupResult.Faulted) {
            handleBootFailure(
                    context,
                    bootId,
                    source,
                    reason,
                    "faulted",
                    ((SetupResult.Faulted) result).getError());
        } else if (Objects.equals(result, SetupResult.Idle.INSTANCE)) {
            handleBootFailure(context, bootId, source, reason, "cancelled", null);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    private void handleBootFailure(
            Context context,
            long bootId,
            int source,
            BootReason reason,
            String cause,
            Throwable error) {
        EventLogger.INSTANCE.logFailure(context, source, cause, reason, error);

        // A first attempt gets one delayed retry; a failed retry gives up until a cooldown passed
        if (source == 1) {
            // Example: a first attempt fails at 50000, giving Cooldown until 80000 and a retry
            // posted 30 s later.
            long eligibleAt = clock.invoke() + RETRY_COOLDOWN_MS;
            bootState = new RetryState.Cooldown(bootId, eligibleAt);
            mainHandler.postDelayed(
                    () -> retryAfterDelay(bootId, context),
                    RETRY_COOLDOWN_MS);
        } else {
            bootState = RetryState.Inactive.INSTANCE;
            // Starts the wait that boot checks in the Inactive branch.
            cooldownStart = clock.invoke();
            EventLogger.INSTANCE.log(context, source, "exhausted", reason, null);
        }
    }

    private static void retryAfterDelay(long bootId, Context context) {
        // Retries only if the state is still the Cooldown created by this failed attempt; if a
        // context became ready or another attempt began meanwhile, the timer does nothing. No
        // reason is passed, so boot relies on bootPending or a fresh backlog.
        RetryState state = bootState;
        RetryState.Cooldown cooldown =
                state instanceof RetryState.Cooldown ? (RetryState.Cooldown) state : null;
        boolean shouldRetry = cooldown != null && cooldown.getFailedAttemptId() == bootId;
        if (shouldRetry) {
            INSTANCE.boot(context, null);
        }
    }

    private void onBootStalled(Context context, long bootId, int source, BootReason reason) {
        requireMainThread();

        ReactApplicationContext reactContext = contextGetter.invoke(context);
        if (reactContext != null) {
            onReactReady(reactContext);
            return;
        }

        RetryState state = bootState;
        RetryState.Starting starting =
                state instanceof RetryState.Starting ? (RetryState.Starting) state : null;
        // Only the notification is released and a log written; bootState stays Starting, so later
        // requests are ignored until finishBoot arrives for this attempt.
        if (starting == null || starting.getAttemptId() != bootId) return;

        notificationHandler.release();
        EventLogger.INSTANCE.log(context, source, "stalled", reason, null);
    }

    private void onReactReady(ReactApplicationContext reactContext) {
        requireMainThread();
        // Contexts without an active instance are ignored.
        if (!reactContext.hasActiveReactInstance()) return;

        // During an attempt only the notification is released and finishBoot resets the state
        // later; otherwise the state goes straight to Idle, ending any Cooldown or Inactive
        // period.
        if (bootState instanceof RetryState.Starting) {
            notificationHandler.release();
        } else {
            bootState = RetryState.Idle.INSTANCE;
        }
        bootPending = false;
        cooldownStart = null;

        WeakReference<ReactApplicationContext> reference = activeContext;
        ReactApplicationContext current = reference != null ? reference.get() : null;
        // For the same context as before, the state is still reset, but onRuntimeReady and the
        // "running" log are not repeated.
        if (current == reactContext) return;
        activeContext = new WeakReference<>(reactContext);

        onRuntimeReady.invoke(reactContext);
        // Logs the source and reason of the most recent started boot, which may come from an
        // earlier attempt or still be unset.
        EventLogger.INSTANCE.log(reactContext.getApplicationContext(), bootSource, "running", bootReason, null);
    }

    private BootReason resolveBootReason() {
        // A pending library root request takes precedence over a backlog.
        if (bootPending) return BootReason.LIBRARY_ROOT;
        if (hasFreshBacklog.invoke()) return BootReason.PLAYBACK_EVENT_BACKLOG;
        return null;
    }

    private static void runOnMain(Function0<Unit> action) {
        // Runs inline on the main thread and otherwise posts, so main-thread callers see the
        // effects before returning.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke();
        } else {
            mainHandler.post(() -> runNow(action));
        }
    }

    private static void requireMainThread() {
        // Guards the static state, which is accessed without any locks.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Check failed.");
        }
    }
}
