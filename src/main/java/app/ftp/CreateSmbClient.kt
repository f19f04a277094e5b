package app.ftp

import expo.modules.kotlin.Promise

// ==================== SMB CLIENT MANAGEMENT OPERATIONS ====================

fun createSmbClient(module: ReactNativeKookitModule, clientId: String, promise: Promise) {
  try {
    // A duplicate ID is rejected, not replaced, so the stored client stays untouched.
    if (module.smbClients.containsKey(clientId)) {
      promise.reject(
        "SMB_CLIENT_EXISTS",
        "SMB client with ID '$clientId' already exists",
        null
      )
      return
    }

    val client = ShareClient()
    // Registered before resolving, so the ID is usable once the promise settles.
    module.smbClients[clientId] = client


    // Return only scalar data - client instance is managed internally by ID
    val resultMap = mapOf("clientId" to clientId)

    promise.resolve(resultMap)
  } catch (e: Exception) {
    promise.reject("SMB_CREATE_CLIENT_ERROR", e.message, e)
  }
}
