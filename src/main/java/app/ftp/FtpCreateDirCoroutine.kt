package app.ftp

import expo.modules.kotlin.Promise

suspend fun ftpCreateDirCoroutine(module: ReactNativeKookitModule, path: String, promise: Promise) {
  try {
    // With no default client nothing is created, but the promise still resolves.
    module.defaultClient?.makeDirectory(path)
    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_CREATE_DIR_ERROR", e.message, e)
  }
}
