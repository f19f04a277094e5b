/*
 * Disconnects the SMB client stored under an ID, then removes it from the module's map; an unknown
 * ID still resolves with null.
 */
package app.ftp

import expo.modules.kotlin.Promise

fun disposeSmbClient(module: ReactNativeKookitModule, clientId: String, promise: Promise) {
  try {
    val client = module.smbClients[clientId]
    client?.disconnect()
    module.smbClients.remove(clientId)

    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("SMB_DISPOSE_CLIENT_ERROR", e.message, e)
  }
}
