package app.ftp

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BrowseTree : Module() {
    private suspend fun upload(clientId: String, remotePath: String, localPath: String, promise: Promise) {
        return try {
            // 1. Get the client instance using the non-suspend helper.
            val client = getSmbClients()[clientId]
                ?: throw Exception("SMB client with ID '$clientId' not found")
            
            // 2. Call the upload method on the instance.
            client.uploadFile(remotePath, localPath, UploadProgressListener(this, clientId))
            
            // Only reached after uploadFile returns, so listeners see onSmbComplete before the
            // promise resolves; if this throws, the catch sends onSmbError and rejects instead.
            sendEvent("onSmbComplete", mapOf("clientId" to clientId))
            withContext(Dispatchers.Main) {
                upload(promise)
            }
        } catch (e: Exception) {
            // Catch any exception from the operation.
            sendEvent("onSmbError", mapOf("clientId" to clientId, "error" to (e.message ?: "SMB upload error")))
            withContext(Dispatchers.Main) {
                upload(promise, e)
            }
        }
    }

    private suspend fun delete(clientId: String, path: String, recursive: Boolean?, promise: Promise) {
        return try {
            // An unknown id throws inside the try, so it becomes a rejection with
            // SMB_CLIENT_DELETE_ERROR rather than escaping.
            val client = getSmbClients()[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
            // A null flag means a non-recursive delete.
            val finalRecursive = recursive ?: false
            client.delete(path, finalRecursive)
            withContext(Dispatchers.Main) {
                delete(promise)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                delete(promise, e)
            }
        }
    }

    private suspend fun createDir(clientId: String, path: String, promise: Promise) {
        return try {
            val client = getSmbClients()[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
            client.createDirectory(path)
            withContext(Dispatchers.Main) {
                createDir(promise)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                createDir(promise, e)
            }
        }
    }


    /**
     * Each operation has a pair: this form resolves with null, the form taking an exception
     * rejects with its own code.
     */
    suspend fun delete(promise: Promise) {
        promise.resolve(null)
    }

    suspend fun delete(promise: Promise, err: Exception) {
        promise.reject("SMB_CLIENT_DELETE_ERROR", err.message, err)
    }

    suspend fun createDir(promise: Promise) {
        promise.resolve(null)
    }

    suspend fun createDir(promise: Promise, err: Exception) {
        promise.reject("SMB_CLIENT_CREATE_DIR_ERROR", err.message, err)
    }

    suspend fun upload(promise: Promise) {
        promise.resolve(null)
    }

    suspend fun upload(promise: Promise, err: Exception) {
        promise.reject("SMB_CLIENT_UPLOAD_FILE_ERROR", err.message, err)
    }

    suspend fun copyContentUri(promise: Promise, result: Map<String, Any?>) {
        promise.resolve(result)
    }

    suspend fun copyContentUri(promise: Promise, err: Exception) {
        // Unlike the SMB rejections, the message is prefixed; a cause without a message yields
        // "Failed to copy content URI: null".
        promise.reject("COPY_CONTENT_URI_ERROR", "Failed to copy content URI: ${err.message}", err)
    }
}
