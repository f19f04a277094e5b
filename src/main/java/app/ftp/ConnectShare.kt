/*
 * Attaches a registered SMB client to a share, then settles the promise on the main thread with
 * the client id, share and a connected flag.
 */
package app.ftp

import expo.modules.kotlin.Promise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectShare(module: ReactNativeKookitModule, clientId: String, share: String, promise: Promise) {
    try {
        // An unknown id throws into the same rejection path as a failed connect.
        val client = module.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
        client.connectShare(share)
        withContext(Dispatchers.Main) {
            promise.resolve(mapOf(
                "clientId" to clientId,
                "share" to share,
                "connected" to true
            ))
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            promise.reject("SMB_CONNECT_SHARE_ERROR", e.message, e)
        }
    }
}
