package app.ftp

import expo.modules.kotlin.Promise

suspend fun ftpPwdCoroutine(module: ReactNativeKookitModule, promise: Promise) {
  try {
    // With no listener, or a null reply, the root "/" is reported.
    val currentDir = module.listener?.printWorkingDirectory() ?: "/"
    promise.resolve(currentDir)
  } catch (e: Exception) {
    promise.reject("FTP_PWD_ERROR", e.message, e)
  }
}
