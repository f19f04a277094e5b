/*
 * Reads connection settings from the caller's map, then disconnects and replaces the module's
 * default FTP client and connects the new one. The promise resolves with null, or rejects with
 * FTP_CONNECT_ERROR on any exception.
 */
package app.ftp

import expo.modules.kotlin.Promise

suspend fun connectFtpTask(
  params: Map<String, Any>,
  kookitModule: ReactNativeKookitModule,
  promise: Promise
) {
  try {
    val host = params["host"] as String
    // Numbers are read as Double and truncated to Int. A missing or differently typed port,
    // passive flag or timeout falls back to 21, true or 30000.
    val port = (params["port"] as? Double)?.toInt() ?: 21
    val username = params["username"] as String
    val password = params["password"] as String
    val passive = params["passive"] as? Boolean ?: true
    val timeout = (params["timeout"] as? Double)?.toInt() ?: 30000

    val config = FtpConnectionConfig(
      host = host,
      port = port,
      username = username,
      password = password,
      passive = passive,
      timeout = timeout
    )

    // The earlier client is disconnected before it is replaced
    kookitModule.defaultClient?.disconnect()
    kookitModule.defaultClient = FtpClient()
    kookitModule.defaultClient?.connect(config)

    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_CONNECT_ERROR", e.message, e)
  }
}
