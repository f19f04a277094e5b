package app.ftp

import expo.modules.kotlin.Promise

suspend fun ftpPwdCoroutine(module: ReactNativeKookitModule, promise: Promise) {
  try {
    // With no default client, or a null reply, the root "/" is reported.
    val currentDir = module.defaultClient?.printWorkingDirectory() ?: "/"
    promise.resolve(currentDir)
  } catch (e: Exception) {
    promise.reject("FTP_PWD_ERROR", e.message, e)
  }
}
