package app.ftp

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.launch

class BrowseTree : Module() {

    // Client used by the functions that take no client ID
    private var listener: FtpClient? = null

    // Clients addressed by their ID
    private val ftpClients = mutableMapOf<String, FtpClient>()

    // Each function runs its suspending body in the background scope and settles the promise itself
    override fun definition() = ModuleDefinition {
        AsyncFunction("listFiles") { path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { listFiles(path, promise) }
        }

        AsyncFunction("disconnect") { promise: Promise ->
            appContext.backgroundCoroutineScope.launch { disconnect(promise) }
        }

        AsyncFunction("ftpDownloadFile") { remotePath: String, localPath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { downloadFile(remotePath, localPath, promise) }
        }

        AsyncFunction("ftpClientUploadFile") { clientId: String, localPath: String, remotePath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { runUploadFile(clientId, localPath, remotePath, promise) }
        }

        AsyncFunction("ftpClientDeleteEntry") { clientId: String, path: String, isDirectory: Boolean?, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { runDeleteEntry(clientId, path, isDirectory, promise) }
        }

        AsyncFunction("ftpClientCreateDirectory") { clientId: String, path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { runCreateDirectory(clientId, path, promise) }
        }

        AsyncFunction("ftpClientChangeDirectory") { clientId: String, path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { runChangeDirectory(clientId, path, promise) }
        }

        AsyncFunction("ftpClientPrintWorkingDirectory") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { runPrintWorkingDirectory(clientId, promise) }
        }
    }

    class TransferProgressListener(private val module: BrowseTree) : ProgressListener {
        override fun onProgress(transferred: Long, total: Long) {
            // Integer percentage, truncated: 512 of 2048 gives 25, 1 of 3 gives 33. A total of
            // zero or less reports 0 to avoid dividing by zero.
            val percentage = if (total > 0) (transferred * 100 / total).toInt() else 0
            module.sendEvent("onFtpProgress", mapOf(
                "transferred" to transferred,
                "total" to total,
                "percentage" to percentage
            ))
        }

        override fun onError(error: String) {
            module.sendEvent("onFtpError", mapOf("error" to error))
        }

        override fun onComplete() {
            module.sendEvent("onFtpComplete")
        }
    }

    private suspend fun listFiles(path: String, promise: Promise) {
        try {
            // With no connected client this resolves an empty list rather than rejecting, so
            // callers cannot tell "not connected" from an empty directory.
            val files = listener?.listFiles(path) ?: emptyList()
            val result = files.map { file ->
                mapOf(
                    "name" to file.name,
                    "isDirectory" to file.isDirectory,
                    "size" to file.size,
                    "lastModified" to file.lastModified,
                    "permissions" to file.permissions
                )
            }
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("FTP_LIST_ERROR", e.message, e)
        }
    }

    private suspend fun disconnect(promise: Promise) {
        try {
            listener?.disconnect()
            // Reached only if disconnect did not throw; on failure the client stays set and a
            // later call can retry. With no client it still resolves.
            listener = null
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_DISCONNECT_ERROR", e.message, e)
        }
    }

    private suspend fun downloadFile(remotePath: String, localPath: String, promise: Promise) {
        try {
            // Events from this listener carry no clientId, since the download uses the client that
            // has no ID.
            val progressListener = TransferProgressListener(this)
            // With no connected client nothing is transferred, no progress events fire and the
            // promise still resolves.
            listener?.downloadFile(remotePath, localPath, progressListener)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_DOWNLOAD_ERROR", e.message, e)
        }
    }

    class DownloadProgressListener(private val module: BrowseTree) : ProgressListener {
        override fun onProgress(transferred: Long, total: Long) {
            // Same rule as the other listeners: truncated integer percentage, and 0 when total is
            // zero or less.
            val percentage = if (total > 0) (transferred * 100 / total).toInt() else 0
            module.sendEvent("onFtpProgress", mapOf(
                "transferred" to transferred,
                "total" to total,
                "percentage" to percentage
            ))
        }

        override fun onError(error: String) {
            module.sendEvent("onFtpError", mapOf("error" to error))
        }

        override fun onComplete() {
            module.sendEvent("onFtpComplete")
        }
    }


    /**
     * Every event also carries clientId, so a listener on the shared event names can tell which
     * client's upload it belongs to.
     */
    class UploadProgressListener(
        private val module: BrowseTree,
        private val clientId: String
    ) : ProgressListener {
        override fun onProgress(transferred: Long, total: Long) {
            val percentage = if (total > 0) (transferred * 100 / total).toInt() else 0
            module.sendEvent("onFtpProgress", mapOf(
                "clientId" to clientId,
                "transferred" to transferred,
                "total" to total,
                "percentage" to percentage
            ))
        }

        override fun onError(error: String) {
            module.sendEvent("onFtpError", mapOf(
                "clientId" to clientId,
                "error" to error
            ))
        }

        override fun onComplete() {
            module.sendEvent("onFtpComplete", mapOf(
                "clientId" to clientId
            ))
        }
    }

    private suspend fun runUploadFile(clientId: String, localPath: String, remotePath: String, promise: Promise) {
        try {
            // An unknown ID throws inside the try, so the promise is rejected with this function's
            // own error code, not a separate lookup code.
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            val progressListener = UploadProgressListener(this, clientId)
            ftpClient.uploadFile(localPath, remotePath, progressListener)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_UPLOAD_ERROR", e.message, e)
        }
    }

    private suspend fun runDeleteEntry(clientId: String, path: String, isDirectory: Boolean?, promise: Promise) {
        try {
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            // A null isDirectory is treated as false, so the entry is deleted as a file.
            ftpClient.deleteEntry(path, isDirectory ?: false)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_DELETE_ERROR", e.message, e)
        }
    }

    private suspend fun runCreateDirectory(clientId: String, path: String, promise: Promise) {
        try {
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            ftpClient.makeDirectory(path)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_CREATE_DIR_ERROR", e.message, e)
        }
    }

    private suspend fun runChangeDirectory(clientId: String, path: String, promise: Promise) {
        try {
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            ftpClient.changeDirectory(path)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_CHANGE_DIR_ERROR", e.message, e)
        }
    }

    private suspend fun runPrintWorkingDirectory(clientId: String, promise: Promise) {
        try {
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            // Whatever the client returns is passed to the promise as is.
            val currentDir = ftpClient.printWorkingDirectory()
            promise.resolve(currentDir)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_PWD_ERROR", e.message, e)
        }
    }

}
