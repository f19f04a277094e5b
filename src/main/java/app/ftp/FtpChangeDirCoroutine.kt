package app.ftp

import expo.modules.kotlin.Promise

// ==================== BASIC DIRECTORY OPERATIONS ====================

suspend fun ftpChangeDirCoroutine(module: ReactNativeKookitModule, path: String, promise: Promise) {
  try {
    // With no default client the directory stays unchanged, yet the promise resolves.
    module.defaultClient?.changeDirectory(path)
    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_CHANGE_DIR_ERROR", e.message, e)
  }
}
