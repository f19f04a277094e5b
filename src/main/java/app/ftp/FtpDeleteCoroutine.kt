package app.ftp

import expo.modules.kotlin.Promise

suspend fun ftpDeleteCoroutine(module: ReactNativeKookitModule, path: String, recursive: Boolean?, promise: Promise) {
  try {
    // A null recursive flag means non-recursive; no default client resolves without deleting.
    module.defaultClient?.deleteEntry(path, recursive ?: false)
    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_DELETE_ERROR", e.message, e)
  }
}
