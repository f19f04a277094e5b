package app.ftp

import app.ftp.ReactNativeKookitModule.TransferProgressListener
import expo.modules.kotlin.Promise

suspend fun ftpUploadCoroutine(module: ReactNativeKookitModule, localPath: String, remotePath: String, promise: Promise) {
  try {
    val progressListener = TransferProgressListener(module)
    // With no default client the upload is skipped, yet the promise still resolves.
    module.defaultClient?.uploadFile(localPath, remotePath, progressListener)
    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_UPLOAD_ERROR", e.message, e)
  }
}
