/*
 * Reports whether an ID is registered and whether its client is ready. An unknown ID yields false
 * for both rather than a rejection.
 */
package app.ftp

import expo.modules.kotlin.Promise

suspend fun ftpClientStatusTask(
  kookitModule: ReactNativeKookitModule,
  clientId: String,
  promise: Promise
) {
  try {
    val ftpClient = kookitModule.ftpClients[clientId]

    val status = mapOf(
      "exists" to (ftpClient != null),
      "connected" to (ftpClient?.isReady() ?: false)
    )

    promise.resolve(status)
  } catch (e: Exception) {
    promise.reject("FTP_CLIENT_STATUS_ERROR", e.message, e)
  }
}
