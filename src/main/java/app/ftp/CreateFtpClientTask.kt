/*
 * Registers a fresh, unconnected FtpClient in the module's map under the given ID and resolves
 * with that ID. An ID already present is rejected with FTP_CLIENT_EXISTS, and the existing client
 * is kept.
 */
package app.ftp

import expo.modules.kotlin.Promise

suspend fun createFtpClientTask(
  kookitModule: ReactNativeKookitModule,
  clientId: String,
  promise: Promise
) {
  try {
    if (clientId in kookitModule.ftpClients) {
      promise.reject("FTP_CLIENT_EXISTS", "FTP client with ID '$clientId' already exists", null)
      return
    }

    val ftpClient = FtpClient()
    kookitModule.ftpClients[clientId] = ftpClient

    promise.resolve(mapOf("clientId" to clientId))
  } catch (e: Exception) {
    promise.reject("FTP_CREATE_CLIENT_ERROR", e.message, e)
  }
}
