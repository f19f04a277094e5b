/*
 * Disconnects the client registered under an ID and removes it from the map. An unknown ID is not
 * an error and still resolves with null.
 */
package app.ftp

import expo.modules.kotlin.Promise

suspend fun disposeFtpClientTask(
  kookitModule: ReactNativeKookitModule,
  clientId: String,
  promise: Promise
) {
  try {
    val ftpClient = kookitModule.ftpClients[clientId]

    if (ftpClient != null) {
      ftpClient.disconnect()
      kookitModule.ftpClients.remove(clientId)
    }

    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_DISPOSE_CLIENT_ERROR", e.message, e)
  }
}
