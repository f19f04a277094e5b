package app.ftp

import expo.modules.kotlin.Promise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SMB 客户端的异步操作
 * 每个功能都是独立的 class
 */
class BrowseTree{

    /**
     * 执行列出共享
     */
    class ListSharesJob(
        private val browseTree: BrowseTree,
        private val clientId: String,
        private val promise: Promise
    ) {
        suspend fun run() {
            try {
                val client = browseTree.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
                val shares = client.listShares()
                // The promise is always settled on the main dispatcher, for success and failure
                // alike.
                withContext(Dispatchers.Main) {
                    promise.resolve(shares)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.reject("SMB_LIST_SHARES_ERROR", e.message, e)
                }
            }
        }
    }

    /**
     * 执行目录列表
     */
    class ListDirectoryJob(
        private val browseTree: BrowseTree,
        private val clientId: String,
        private val path: String,
        private val promise: Promise
    ) {
        suspend fun run() {
            try {
                val client = browseTree.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
                val items = client.listDirectory(path)
                
                // Each entry becomes a plain map with fixed keys, so the promise resolves with
                // simple values.
                val result = items.map { item ->
                    mapOf(
                        "name" to item.name,
                        "isDirectory" to item.isDirectory,
                        "size" to item.size,
                        "lastModified" to item.lastModified,
                        "attributes" to item.attributes
                    )
                }
                
                withContext(Dispatchers.Main) {
                    promise.resolve(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.reject("SMB_CLIENT_LIST_ERROR", e.message, e)
                }
            }
        }
    }

    /**
     * 执行下载
     */
    class DownloadJob(
        private val browseTree: BrowseTree,
        private val clientId: String,
        private val remotePath: String,
        private val localPath: String,
        private val promise: Promise
    ) {
        suspend fun run() {
            try {
                // An unknown client ID throws into the catch below, so the caller gets a rejected
                // promise, not a crash.
                val client = browseTree.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
                
                client.downloadFile(remotePath, localPath) { transferred, total ->
                    val progress = if (total > 0) (transferred * 100 / total).toInt() else 0
                    browseTree.sendEvent("onSmbProgress", mapOf(
                        "clientId" to clientId,
                        "transferred" to transferred,
                        "total" to total,
                        "percentage" to progress
                    ))
                }
                
                // The completion event is sent before the promise settles, so listeners see it
                // first.
                browseTree.sendEvent("onSmbComplete", mapOf("clientId" to clientId))
                withContext(Dispatchers.Main) {
                    promise.resolve(null)
                }
            } catch (e: Exception) {
                // Sent before the reject. A null exception message falls back to a fixed text so
                // the event always carries a string.
                browseTree.sendEvent("onSmbError", mapOf(
                    "clientId" to clientId,
                    "error" to (e.message ?: "SMB download error")
                ))
                withContext(Dispatchers.Main) {
                    promise.reject("SMB_CLIENT_DOWNLOAD_ERROR", e.message, e)
                }
            }
        }
    }

    /**
     * 上传进度回调
     */
    class UploadProgressListener(
        private val browseTree: BrowseTree,
        private val clientId: String
    ) : (Long, Long) -> Unit {
        override fun invoke(transferred: Long, total: Long) {
            // Same formula and "onSmbProgress" payload as downloads, so listeners cannot tell the
            // direction apart; keep both in step.
            val progress = if (total > 0) (transferred * 100 / total).toInt() else 0
            browseTree.sendEvent("onSmbProgress", mapOf(
                "clientId" to clientId,
                "transferred" to transferred,
                "total" to total,
                "percentage" to progress
            ))
        }
    }

    /**
     * 上传成功时 resolve
     */
    class UploadResolver(
        private val promise: Promise
    ) {
        fun run() {
            promise.resolve(null)
        }
    }

    /**
     * 上传失败时 reject
     */
    class UploadRejector(
        private val promise: Promise,
        private val exception: Exception
    ) {
        fun run() {
            promise.reject("SMB_CLIENT_UPLOAD_ERROR", exception.message, exception)
        }
    }
}
