/*
 * Owns one MediaController connection at a time and runs all work on it on the main thread.
 * connect builds the controller through the caller's connector; processQueue then runs the
 * caller's configure step once, drains queued commands, and only then marks the connection ready
 * and calls onConnected. Once the connection is ready, commands flagged immediate run at once, and
 * the session is sent a custom command whose result is awaited before a following non-immediate
 * command runs. Any failure, startup timeout or session disconnect goes through reportError, which
 * disconnects and calls onConnectionFailure.
 */
package com.norrivo.trackplayer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask

/**
 * `MediaController` lifecycle owner. Runs the one-shot configuration, tracks media 3 session
 * results, and queues commands until dispatch is safe.
 */
class ControllerManager(
  private val mainHandler: Handler = Handler(Looper.getMainLooper()),
  private val onConnectionFailure: (String) -> Unit = {},
) {
  // Callbacks compare against this by identity and ignore results that belong to a replaced
  // connection.
  private var connection: ControllerConnection? = null
  // Set once the connect future resolves; getController hides it until the connection is ready.
  private var controller: MediaController? = null
  // Non-null only between destroy and the next disconnect; runWhenReady parks blocks here and
  // disconnect replays them afterward.
  private var pendingActions: ArrayDeque<() -> Unit>? = null
  // True while a configure or await-player round trip is in flight; processQueue does nothing
  // meanwhile.
  private var connecting = false
  // Set by each immediate command; makes processQueue send the await-player command before the
  // next non-immediate command, or before first declaring readiness.
  private var awaitingPlayer = false
  private val commandQueue = ArrayDeque<PendingCommand>()
  // Runs inline when already on the main thread, otherwise posts to mainHandler.
  private val mainExecutor = Executor { command -> postToMain(command) }
  private val startupTimeout = Runnable { onStartupTimeout() }

  private class ControllerConnection(
    val configure: ((MediaController) -> ListenableFuture<*>),
    val onConnected: ((MediaController?) -> Unit),
    val onDisconnected: (() -> Unit),
  ) {
    var controller: MediaController? = null
    var connectFuture: ListenableFuture<MediaController>? = null
    var configured = false
    var ready = false
  }

  private class PendingCommand(
    val operation: String,
    val immediate: Boolean,
    val block: ((MediaController) -> Unit),
  )

  fun connect(
    connector: ((MediaController.Listener) -> ListenableFuture<MediaController>),
    configure: ((MediaController) -> ListenableFuture<*>),
    onConnected: ((MediaController?) -> Unit),
    onDisconnected: (() -> Unit),
  ) {
    checkMainThread()
    disconnect()
    val newConnection = ControllerConnection(configure, onConnected, onDisconnected)
    connection = newConnection
    /**
     * If configuration has not succeeded within 10 seconds, the connection is torn down through
     * reportError; disconnect and configuration success both remove this callback.
     */
    mainHandler.postDelayed(startupTimeout, 10_000L)
    try {
      val future =
        connector(
          object : MediaController.Listener {
            override fun onDisconnected(controller: MediaController) {
              // disconnect nulls connection before releasing, so a controller this class releases
              // itself, or one from a replaced connection, raises no error.
              if (connection === newConnection) reportError("Controller disconnected")
            }
          }
        )
      newConnection.connectFuture = future
      future.addListener(
        { onControllerReady(future, newConnection) },
        mainExecutor,
      )
    } catch (error: Exception) {
      reportError("Controller connection failed", error)
    }
  }

  fun enqueueCommand(
    operation: String,
    immediate: Boolean = false,
    block: ((MediaController) -> Unit),
  ) {
    runWhenReady { dispatchCommand(operation, immediate, block) }
  }

  fun getController(): MediaController? {
    checkMainThread()
    // Returns null until processQueue has marked the connection ready.
    return controller.takeIf { connection?.ready == true }
  }

  fun <T> callAndWait(block: ((MediaController?) -> T)): T =
    if (isOnMainThread()) {
      block(getController())
    } else {
      // Blocks the calling thread until the main looper runs the task; a thrown exception surfaces
      // from get wrapped in ExecutionException.
      val futureTask = FutureTask { block(getController()) }
      mainHandler.post(futureTask)
      futureTask.get()
    }

  fun runWithController(block: ((MediaController?) -> Unit)) {
    // Passes the raw controller field, which may be set before configuration has finished.
    if (isOnMainThread()) block(controller) else mainHandler.post { block(controller) }
  }

  fun runWhenReady(block: ((MediaController?) -> Unit)) {
    runWithController { controller ->
      pendingActions?.addLast { runDeferred(block) } ?: block(controller)
    }
  }

  fun destroy() {
    runWhenReady {
      val activeConnection = connection
      // Without a ready connection there is nothing to drain, so teardown happens immediately.
      if (activeConnection?.ready != true) {
        disconnect()
        return@runWhenReady
      }
      // From here on, runWhenReady callers wait in pendingActions until the queued destroy command
      // runs disconnect.
      pendingActions = ArrayDeque()
      commandQueue.addLast(
        PendingCommand("destroy", immediate = false, block = { onDestroyed(it) })
      )
      processQueue()
    }
  }

  fun disconnect() {
    checkMainThread()
    mainHandler.removeCallbacks(startupTimeout)
    val deferred = pendingActions
    pendingActions = null
    val currentConnection = connection
    connection = null
    controller = null
    commandQueue.clear()
    connecting = false
    awaitingPlayer = false
    if (currentConnection != null) {
      currentConnection.onDisconnected()
      releaseConnection(currentConnection)
    }
    // Each deferred block re-enters runWhenReady, which now runs it directly; with no connection
    // left, dispatchCommand drops any command it carries.
    deferred?.forEach { it() }
  }

  private fun onStartupTimeout() {
    reportError("Controller startup timed out")
  }

  private fun releaseConnection(connection: ControllerConnection) {
    val activeController = connection.controller
    if (activeController != null) {
      activeController.release()
    } else {
      // No controller yet, so the pending connect is cancelled without interrupting it.
      connection.connectFuture?.cancel(false)
    }
  }

  private fun onControllerReady(
    future: ListenableFuture<MediaController>,
    connection: ControllerConnection,
  ) {
    try {
      val readyController = future.get()
      connection.controller = readyController
      // The controller is stored on the connection first, so a superseded connection releases it
      // instead of leaving it open.
      if (this.connection !== connection) {
        releaseConnection(connection)
      } else {
        controller = readyController
        processQueue()
      }
    } catch (error: Exception) {
      if (this.connection === connection) reportError("Controller connection failed", error)
    }
  }

  private fun dispatchCommand(
    operation: String,
    immediate: Boolean,
    block: ((MediaController) -> Unit),
  ) {
    val activeConnection = connection
    if (activeConnection == null) {
      Log.w("TrackPlayer", "Dropping command without a controller connection")
      return
    }
    val command = PendingCommand(operation, immediate, block)
    // After readiness an immediate command skips the queue; before that, every command waits for
    // configuration and runs in queue order.
    if (activeConnection.ready && immediate) {
      runCommand(command, controller ?: error("Required value was null."))
      return
    }
    commandQueue.addLast(command)
    processQueue()
  }

  private fun processQueue() {
    // Commands stay queued until the controller exists; onControllerReady calls this again once it
    // does.
    val readyController = controller ?: return
    val activeConnection = connection ?: return
    if (connecting) return
    if (!activeConnection.configured) {
      connecting = true
      try {
        val configuration = activeConnection.configure(readyController)
        // Configuration must yield RESULT_SUCCESS; anything else reports an error and disconnects.
        awaitConnection(activeConnection, configuration, requireSuccess = true) {
          activeConnection.configured = true
          mainHandler.removeCallbacks(startupTimeout)
        }
      } catch (error: Exception) {
        reportError("Controller configuration failed", error)
      }
    } else {
      while (connection === activeConnection && !connecting) {
        val next = commandQueue.firstOrNull()
        // Example: after configuration the queue holds [A immediate, B normal]. A runs and sets
        // awaitingPlayer; B is not immediate, so the await-player command is posted and the loop
        // stops; when its result arrives, B runs. With an empty queue, this fires only before the
        // first readiness.
        if (awaitingPlayer && (next == null || !next.immediate) && (next != null || !activeConnection.ready)) {
          awaitingPlayer = false
          connecting = true
          mainHandler.post { awaitPlayerCommands(activeConnection, readyController) }
          break
        }
        if (next == null) {
          // Readiness and onConnected happen once, only after the queue has drained.
          if (!activeConnection.ready) {
            activeConnection.ready = true
            activeConnection.onConnected(readyController)
          }
          break
        }
        commandQueue.removeFirst()
        runCommand(next, readyController)
      }
    }
  }

  private fun runCommand(command: PendingCommand, controller: MediaController) {
    // A throwing command is logged and swallowed, so the queue keeps draining.
    if (command.immediate) awaitingPlayer = true
    try {
      command.block(controller)
    } catch (error: Exception) {
      Log.e("TrackPlayer", "Controller ${command.operation} failed", error)
    }
  }

  private fun awaitPlayerCommands(
    connection: ControllerConnection,
    controller: MediaController,
  ) {
    if (this.connection !== connection) return
    try {
      val result =
        controller.sendCustomCommand(
          SessionCommand(AWAIT_PLAYER_COMMANDS, Bundle.EMPTY),
          Bundle.EMPTY,
        )
      // With requireSuccess false, a failed result is only logged and the queue resumes.
      awaitConnection(connection, result, requireSuccess = false) {}
    } catch (error: Exception) {
      Log.e("TrackPlayer", "Controller awaitPlayerCommands failed", error)
      // Clears the in-flight flag so processQueue can move on to the next command.
      connecting = false
      processQueue()
    }
  }

  private fun awaitConnection(
    connection: ControllerConnection,
    result: ListenableFuture<*>,
    requireSuccess: Boolean,
    onSuccess: (() -> Unit),
  ) {
    result.addListener({ onConnectionResult(connection, requireSuccess, result, onSuccess) }, mainExecutor)
  }

  private fun onConnectionResult(
    connection: ControllerConnection,
    requireSuccess: Boolean,
    result: ListenableFuture<*>,
    onSuccess: (() -> Unit),
  ) {
    if (this.connection !== connection) return
    val phase = if (requireSuccess) "configuration" else "awaitPlayerCommands"
    try {
      // The future is expected to yield a SessionResult; any other value fails the cast and is
      // handled as a failure.
      when (val code = (result.get() as SessionResult).resultCode) {
        // A disconnected session is fatal in both phases.
        SessionResult.RESULT_ERROR_SESSION_DISCONNECTED -> {
          reportError("Controller $phase disconnected")
          return
        }
        SessionResult.RESULT_SUCCESS -> Unit
        else -> error("Session result: $code")
      }
    } catch (error: Exception) {
      if (!requireSuccess) {
        Log.e("TrackPlayer", "Controller $phase failed", error)
      } else {
        reportError("Controller $phase failed", error)
        return
      }
    }
    onSuccess()
    connecting = false
    processQueue()
  }

  private fun runDeferred(block: ((MediaController?) -> Unit)) {
    runWhenReady(block)
  }

  private fun onDestroyed(controller: MediaController?) {
    disconnect()
  }

  private fun isOnMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

  private fun postToMain(command: Runnable) {
    runWithController { command.run() }
  }

  private fun reportError(
    message: String,
    error: Exception? = null,
  ) {
    Log.e("TrackPlayer", message, error)
    disconnect()
    // The callback gets the message, with the exception's own message appended when it has one.
    onConnectionFailure(
      if (error == null || error.message == null) message else "$message: ${error.message}"
    )
  }

  private fun checkMainThread() {
    check(isOnMainThread()) { "MediaController must be accessed from the main thread" }
  }

  private companion object {
    const val AWAIT_PLAYER_COMMANDS = "com.norrivo.trackplayer.AWAIT_PLAYER_COMMANDS"
  }
}
