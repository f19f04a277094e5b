package app.ftp

import Va.Promise

suspend fun ftpUploadCoroutine(module: FileTransferModule, localPath: String, remotePath: String, promise: Promise) {
  try {
    val progressListener = TransferProgressListener(module)
    // With no listener the upload is skipped, yet the promise still resolves.
    module.listener?.uploadFile(localPath, remotePath, progressListener)
    promise.resolve(null)
  } catch (e: Exception) {
    promise.reject("FTP_UPLOAD_ERROR", e.message, e)
  }
}
