/*
 * Starts the ReactHost found on the application context and waits for it on a single daemon
 * thread, then maps the outcome onto SetupResult. A cancelled start gives Idle, a faulted start
 * gives Faulted, and success gives Completed with the resolved React context.
 */
package com.norrivo.trackplayer

import android.content.Context
import com.facebook.react.ReactHost
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Starts the application's bridgeless `ReactHost` and reports the outcome from a background
 * executor.
 */
internal class ReactHostBooter(
  private val completionExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
    Thread(runnable, "rntp-react-runtime-boot").apply { isDaemon = true }
  },
) : HostBooter {
  override fun bootAsync(
    applicationContext: Context,
    completion: ((SetupResult) -> Unit),
  ) {
    // A missing host throws to the caller synchronously; completion is never invoked in that case.
    val host = ReactContextResolver.INSTANCE.getReactHost(applicationContext)
      ?: error("RNTP cold-start boot requires the bridgeless ReactHost on the Application")
    startHost(applicationContext, host, completion)
  }

  override fun hasActiveHost(applicationContext: Context): Boolean =
    ReactContextResolver.INSTANCE.getReactHost(applicationContext) != null

  private fun startHost(
    applicationContext: Context,
    host: ReactHost,
    completion: ((SetupResult) -> Unit),
  ) {
    // start runs on the caller's thread; only the wait moves to the executor, and completion is
    // called on that thread.
    val controller = host.start()
    completionExecutor.execute {
      try {
        controller.waitForCompletion()
        when {
          controller.isCancelled -> completion(SetupResult.Idle)
          // Falls back to a generic exception when the task reports a fault without an error.
          controller.isFaulted -> completion(
            SetupResult.Faulted(
              controller.error
                ?: IllegalStateException("ReactHost.start() failed")
            )
          )
          else -> completion(SetupResult.Completed(ReactContextResolver.INSTANCE.getReactContext(applicationContext)))
        }
      } catch (_: InterruptedException) {
        // Restores the interrupt flag and reports Idle, treating the interruption like a
        // cancellation.
        Thread.currentThread().interrupt()
        completion(SetupResult.Idle)
      } catch (error: Exception) {
        completion(SetupResult.Faulted(error))
      }
    }
  }
}
