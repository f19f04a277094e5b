/*
 * Resolves the promise with whether a client ID is registered and whether that client is
 * connected.
 */
package app.ftp

import expo.modules.kotlin.Promise

fun smbClientStatus(module: ReactNativeKookitModule, clientId: String, promise: Promise) {
  try {
    val client = module.smbClients[clientId]
    // Unknown IDs report exists false and connected false instead of rejecting.
    val statusMap = mapOf(
      "exists" to (client != null),
      "connected" to (client?.isConnected() ?: false)
    )

    promise.resolve(statusMap)
  } catch (e: Exception) {
    // Reached only if the lookup or isConnected throws.
    promise.reject("SMB_CLIENT_STATUS_ERROR", e.message, e)
  }
}
