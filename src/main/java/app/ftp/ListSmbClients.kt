/*
 * Resolves a map of each SMB client ID to its connection flag, plus the client count, so no client
 * objects leave the module; with no clients, the count is zero.
 */
package app.ftp

import expo.modules.kotlin.Promise

fun listSmbClients(module: ReactNativeKookitModule, promise: Promise) {
  try {

    // Build client list as scalar data
    val clientList = module.smbClients.mapValues { (_, client) ->
      mapOf("connected" to client.isConnected())
    }

    val result = mapOf(
      "clients" to clientList,
      "count" to module.smbClients.size
    )

    promise.resolve(result)
  } catch (e: Exception) {
    promise.reject("SMB_LIST_CLIENTS_ERROR", e.message, e)
  }
}
