/*
 * Disconnects a registered SMB client and settles the promise on the thread running the coroutine,
 * with no switch to the main thread.
 */
package app.ftp

import expo.modules.kotlin.Promise

suspend fun disconnectSmbClient(module: ReactNativeKookitModule, clientId: String, promise: Promise) {
    try {
        val client = module.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
        client.disconnect()
        promise.resolve(null)
    } catch (e: Exception) {
        promise.reject("SMB_CLIENT_DISCONNECT_ERROR", e.message, e)
    }
}
