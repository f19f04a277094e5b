/*
 * Connects a registered SMB client using settings read from a parameter map, then settles the
 * promise on the main thread.
 */
package app.ftp

import expo.modules.kotlin.Promise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectSmbClient(module: ReactNativeKookitModule, clientId: String, params: Map<String, Any>, promise: Promise) {
    try {
        val client = module.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
        // Host, username and password are required; a missing or mistyped one throws and the
        // promise is rejected.
        val host = params["host"] as String
        // Numbers arrive as Double, so 445.0 becomes 445; an absent port means 445.
        val port = (params["port"] as? Double)?.toInt() ?: 445
        val username = params["username"] as String
        val password = params["password"] as String
        val domain = params["domain"] as? String
        val share = params["share"] as? String
        val timeout = (params["timeout"] as? Double)?.toInt() ?: 10000

        client.connect(SmbConnectConfig(host, port, username, password, domain, share, timeout))

        withContext(Dispatchers.Main) {
            promise.resolve(null)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            promise.reject("SMB_CLIENT_CONNECT_ERROR", e.message, e)
        }
    }
}
