/*
 * Exposes FTP and SMB client operations, a text-to-speech call and one native view to JavaScript
 * as an Expo module. Most async functions launch a coroutine in the module's background scope.
 * Each of those coroutines looks up a client, runs the operation, sends progress, complete or
 * error events through sendEvent, and settles the promise. FTP functions without a client ID act
 * on defaultClient, while the ID-based FTP and SMB functions look clients up in ftpClients and
 * smbClients, so a client must be registered under its ID before those functions can find it.
 * Lookup failures are thrown inside each try block, so a missing ID becomes a rejection with that
 * function's error code rather than an uncaught error.
 */
package app.ftp

import android.speech.tts.TextToSpeech
import expo.modules.kookit.ReactNativeKookitView
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SMB 客户端的异步操作
 * 每个功能都是独立的 class
 */
class ReactNativeKookitModule : Module() {

    // Client used by the functions that take no client ID
    var defaultClient: FtpClient? = null

    // Clients addressed by their ID
    val ftpClients = mutableMapOf<String, FtpClient>()

    // SMB clients addressed by their ID
    @JvmField
    val smbClients = mutableMapOf<String, ShareClient>()

    // Speech engine of speakText, created on first use
    var textToSpeech: TextToSpeech? = null

    // speakText calls under way by utterance id: the engine keeps only the listener that the latest
    // call set, so that listener settles each call by the id the engine reports
    val pendingSpeech = ConcurrentHashMap<String, CompletableDeferred<Unit>>()

    // Each function runs its suspending body in the background scope and settles the promise itself
    override fun definition() = ModuleDefinition {
        // JavaScript reaches this module under this name, so renaming it breaks every call site on
        // that side.
        Name("ReactNativeKookit")

        // Lists the event names this module sends through sendEvent below, FTP and SMB sharing one
        // progress, complete and error trio each.
        Events("onFtpProgress", "onFtpComplete", "onFtpError", "onSmbProgress", "onSmbComplete", "onSmbError")

        // A synchronous function: it returns the result of invoking a new GreetingFunction with an
        // empty array directly, with no promise or coroutine.
        Function("hello") { -> GreetingFunction()(emptyArray()) }

        // The params map is passed on as received, together with the module, so the task can reach
        // the module's state.
        AsyncFunction("connect") { params: Map<String, Any>, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { connectFtpTask(params, this@ReactNativeKookitModule, promise) }
        }

        // This and the next two functions act on defaultClient only and take no client ID.
        AsyncFunction("listFiles") { path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { listFiles(path, promise) }
        }

        AsyncFunction("disconnect") { promise: Promise ->
            appContext.backgroundCoroutineScope.launch { disconnect(promise) }
        }

        AsyncFunction("ftpDownloadFile") { remotePath: String, localPath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { downloadFile(remotePath, localPath, promise) }
        }

        // From here the ftpClient functions find their client in ftpClients by clientId and reject
        // when it is absent.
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

        // These ID-less FTP operations hand the module to top-level coroutine functions rather
        // than to members of this class.
        AsyncFunction("changeDirectory") { path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ftpChangeDirCoroutine(this@ReactNativeKookitModule, path, promise) }
        }

        AsyncFunction("printWorkingDirectory") { promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ftpPwdCoroutine(this@ReactNativeKookitModule, promise) }
        }

        AsyncFunction("createDirectory") { path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ftpCreateDirCoroutine(this@ReactNativeKookitModule, path, promise) }
        }

        AsyncFunction("deleteEntry") { path: String, recursive: Boolean?, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ftpDeleteCoroutine(this@ReactNativeKookitModule, path, recursive, promise) }
        }

        AsyncFunction("ftpUploadFile") { localPath: String, remotePath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ftpUploadCoroutine(this@ReactNativeKookitModule, localPath, remotePath, promise) }
        }

        AsyncFunction("ftpCreateClient") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { createFtpClientTask(this@ReactNativeKookitModule, clientId, promise) }
        }

        // The coroutine is built with its arguments and then invoked, so the work starts only when
        // the trailing call runs inside launch.
        AsyncFunction("ftpClientConnect") { clientId: String, options: Map<String, Any?>, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ConnectCoroutine(this@ReactNativeKookitModule, clientId, options, promise)() }
        }

        AsyncFunction("ftpClientStatus") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ftpClientStatusTask(this@ReactNativeKookitModule, clientId, promise) }
        }

        // Runs directly on the calling thread without launching a coroutine, unlike its
        // neighbours.
        AsyncFunction("ftpListClients") { promise: Promise -> ListClientsFunction(this@ReactNativeKookitModule, promise)() }

        AsyncFunction("ftpClientIsConnected") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { IsConnectedCoroutine(this@ReactNativeKookitModule, clientId, promise)() }
        }

        AsyncFunction("ftpClientListFiles") { clientId: String, path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ListFilesCoroutine(this@ReactNativeKookitModule, clientId, path, promise)() }
        }

        AsyncFunction("ftpClientDownloadFile") { clientId: String, remotePath: String, localPath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { DownloadCoroutine(this@ReactNativeKookitModule, clientId, remotePath, localPath, promise)() }
        }

        AsyncFunction("ftpClientDisconnect") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { DisconnectCoroutine(this@ReactNativeKookitModule, clientId, promise)() }
        }

        AsyncFunction("ftpDisposeClient") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { disposeFtpClientTask(this@ReactNativeKookitModule, clientId, promise) }
        }

        // Creating an SMB client is not launched in the background scope; it runs inside the
        // AsyncFunction body itself.
        AsyncFunction("smbCreateClient") { clientId: String, promise: Promise -> createSmbClient(this@ReactNativeKookitModule, clientId, promise) }

        AsyncFunction("smbClientConnect") { clientId: String, params: Map<String, Any>, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { connectSmbClient(this@ReactNativeKookitModule, clientId, params, promise) }
        }

        AsyncFunction("smbConnectShare") { clientId: String, share: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { connectShare(this@ReactNativeKookitModule, clientId, share, promise) }
        }

        // The SMB jobs are plain classes: building one only captures its arguments, and run() does
        // the work.
        AsyncFunction("smbListShares") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ListSharesJob(this@ReactNativeKookitModule, clientId, promise).run() }
        }

        AsyncFunction("smbClientListDirectory") { clientId: String, path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { ListDirectoryJob(this@ReactNativeKookitModule, clientId, path, promise).run() }
        }

        AsyncFunction("smbClientDownloadFile") { clientId: String, remotePath: String, localPath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { DownloadJob(this@ReactNativeKookitModule, clientId, remotePath, localPath, promise).run() }
        }

        // JavaScript passes remotePath before localPath here, and upload keeps that order in its
        // own parameters.
        AsyncFunction("smbClientUploadFile") { clientId: String, remotePath: String, localPath: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { upload(clientId, remotePath, localPath, promise) }
        }

        AsyncFunction("smbClientDeleteEntry") { clientId: String, path: String, recursive: Boolean?, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { delete(clientId, path, recursive, promise) }
        }

        AsyncFunction("smbClientCreateDirectory") { clientId: String, path: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { createDir(clientId, path, promise) }
        }

        // Status, listing and disposal of SMB clients run without a coroutine, directly in the
        // AsyncFunction body.
        AsyncFunction("smbClientStatus") { clientId: String, promise: Promise -> smbClientStatus(this@ReactNativeKookitModule, clientId, promise) }

        AsyncFunction("smbListClients") { promise: Promise -> listSmbClients(this@ReactNativeKookitModule, promise) }

        AsyncFunction("smbClientDisconnect") { clientId: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { disconnectSmbClient(this@ReactNativeKookitModule, clientId, promise) }
        }

        AsyncFunction("smbDisposeClient") { clientId: String, promise: Promise -> disposeSmbClient(this@ReactNativeKookitModule, clientId, promise) }

        AsyncFunction("speakText") { options: Map<String, Any?>, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { speakTextTask(this@ReactNativeKookitModule, options, promise) }
        }

        View(ReactNativeKookitView::class) {
            // Expo converts the JavaScript string prop to a URL before this runs; each new value
            // builds a new ViewUrlLoader for the view.
            Prop("url") { view: ReactNativeKookitView, url: URL -> ViewUrlLoader(view, url) }
        }
    }

    /**
     * Reports transfers of the default FTP client; its events carry no clientId, unlike
     * FtpUploadProgressListener.
     */
    class TransferProgressListener(private val module: ReactNativeKookitModule) : ProgressListener {
        override fun onProgress(transferred: Long, total: Long) {
            // Multiplying before dividing keeps integer precision, and the Long product avoids
            // overflow for large files: 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0 or
            // less reports 0 instead of dividing by zero.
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
            // Sent with no payload, so listeners get no byte counts on completion.
            module.sendEvent("onFtpComplete")
        }
    }

    /**
     * With no default client the promise resolves to an empty list rather than rejecting.
     */
    private suspend fun listFiles(path: String, promise: Promise) {
        try {
            val files = defaultClient?.listFiles(path) ?: emptyList()
            // Each entry becomes a plain map so the bridge can hand it to JavaScript as an object.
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
            // If disconnect throws, the next line is skipped and defaultClient stays set, so a
            // later call can try again.
            defaultClient?.disconnect()
            defaultClient = null
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_DISCONNECT_ERROR", e.message, e)
        }
    }

    /**
     * With no default client the download call is skipped and the promise still resolves with
     * null.
     */
    private suspend fun downloadFile(remotePath: String, localPath: String, promise: Promise) {
        try {
            val progressListener = TransferProgressListener(this)
            defaultClient?.downloadFile(remotePath, localPath, progressListener)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_DOWNLOAD_ERROR", e.message, e)
        }
    }

    /**
     * Sends the same event names and payloads as TransferProgressListener, with no clientId.
     */
    class DownloadProgressListener(private val module: ReactNativeKookitModule) : ProgressListener {
        override fun onProgress(transferred: Long, total: Long) {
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
     * Tags every event with clientId so JavaScript can tell transfers of different clients apart.
     */
    class FtpUploadProgressListener(
        private val module: ReactNativeKookitModule,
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
            // The same lookup-or-throw opens every ID-based FTP runner, turning an unknown ID into
            // this function's rejection code.
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            val progressListener = FtpUploadProgressListener(this, clientId)
            ftpClient.uploadFile(localPath, remotePath, progressListener)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_UPLOAD_ERROR", e.message, e)
        }
    }

    private suspend fun runDeleteEntry(clientId: String, path: String, isDirectory: Boolean?, promise: Promise) {
        try {
            val ftpClient = ftpClients[clientId] ?: throw Exception("FTP client with ID '$clientId' not found")

            // A null isDirectory from JavaScript is treated as false.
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

            // The directory string from the client is passed to JavaScript as is.
            val currentDir = ftpClient.printWorkingDirectory()
            promise.resolve(currentDir)
        } catch (e: Exception) {
            promise.reject("FTP_CLIENT_PWD_ERROR", e.message, e)
        }
    }


    /**
     * 执行列出共享
     */
    class ListSharesJob(
        private val kookitModule: ReactNativeKookitModule,
        private val clientId: String,
        private val promise: Promise
    ) {
        /**
         * The result and the error are both settled on the main dispatcher; the client call itself
         * stays on the background scope's thread.
         */
        suspend fun run() {
            try {
                // smbClients is a plain mutable map, read here from a background coroutine.
                val client = kookitModule.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
                val shares = client.listShares()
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
        private val kookitModule: ReactNativeKookitModule,
        private val clientId: String,
        private val path: String,
        private val promise: Promise
    ) {
        suspend fun run() {
            try {
                val client = kookitModule.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
                val items = client.listDirectory(path)
                
                // The SMB entry's permissions go out under the key attributes, whereas the FTP
                // listing uses permissions.
                val result = items.map { item ->
                    mapOf(
                        "name" to item.name,
                        "isDirectory" to item.isDirectory,
                        "size" to item.size,
                        "lastModified" to item.lastModified,
                        "attributes" to item.permissions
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
        private val kookitModule: ReactNativeKookitModule,
        private val clientId: String,
        private val remotePath: String,
        private val localPath: String,
        private val promise: Promise
    ) {
        /**
         * Progress goes out as onSmbProgress events while the download runs, and one onSmbComplete
         * or onSmbError event is sent before the promise settles.
         */
        suspend fun run() {
            try {
                val client = kookitModule.smbClients[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
                
                client.downloadFile(remotePath, localPath) { transferred, total ->
                    val progress = if (total > 0) (transferred * 100 / total).toInt() else 0
                    kookitModule.sendEvent("onSmbProgress", mapOf(
                        "clientId" to clientId,
                        "transferred" to transferred,
                        "total" to total,
                        "percentage" to progress
                    ))
                }
                
                // Sent only once downloadFile returns without throwing, and before the promise
                // resolves.
                kookitModule.sendEvent("onSmbComplete", mapOf("clientId" to clientId))
                withContext(Dispatchers.Main) {
                    promise.resolve(null)
                }
            } catch (e: Exception) {
                // A null exception message becomes a fixed fallback text so the event always has
                // an error string.
                kookitModule.sendEvent("onSmbError", mapOf(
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
        private val kookitModule: ReactNativeKookitModule,
        private val clientId: String
    ) : (Long, Long) -> Unit {
        /**
         * Implements the (Long, Long) -> Unit function type, so an instance can be passed where
         * uploadFile expects a plain callback. It sends the same payload as DownloadJob's lambda.
         */
        override fun invoke(transferred: Long, total: Long) {
            val progress = if (total > 0) (transferred * 100 / total).toInt() else 0
            kookitModule.sendEvent("onSmbProgress", mapOf(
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
        /**
         * Resolves with null.
         */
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
        /**
         * Rejects with the code SMB_CLIENT_UPLOAD_ERROR and the exception's message and cause.
         */
        fun run() {
            promise.reject("SMB_CLIENT_UPLOAD_ERROR", exception.message, exception)
        }
    }

    /**
     * Note the argument order: this function receives remotePath first but passes localPath first
     * to uploadFile.
     */
    private suspend fun upload(clientId: String, remotePath: String, localPath: String, promise: Promise) {
        // The try expression's Unit value is what gets returned, so both branches end once the
        // promise is settled.
        return try {
            // 1. Get the client instance using the non-suspend helper.
            val client = getSmbClients()[clientId]
                ?: throw Exception("SMB client with ID '$clientId' not found")
            
            // 2. Call the upload method on the instance.
            client.uploadFile(localPath, remotePath, UploadProgressListener(this, clientId))
            
            // The complete event is sent from the background coroutine, before switching to the
            // main dispatcher to resolve.
            sendEvent("onSmbComplete", mapOf("clientId" to clientId))
            withContext(Dispatchers.Main) {
                // Overload resolution by argument count picks the one-argument upload, so this is
                // not a recursive call to this four-argument function.
                upload(promise)
            }
        } catch (e: Exception) {
            // Catch any exception from the operation.
            sendEvent("onSmbError", mapOf("clientId" to clientId, "error" to (e.message ?: "SMB upload error")))
            withContext(Dispatchers.Main) {
                // The two-argument overload rejects with SMB_CLIENT_UPLOAD_FILE_ERROR.
                upload(promise, e)
            }
        }
    }

    /**
     * Follows the same lookup, work and settle-on-Main shape as upload, but sends no events.
     */
    private suspend fun delete(clientId: String, path: String, recursive: Boolean?, promise: Promise) {
        return try {
            val client = getSmbClients()[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
            // A null recursive flag from JavaScript means a non-recursive delete.
            val finalRecursive = recursive ?: false
            client.delete(path, finalRecursive)
            withContext(Dispatchers.Main) {
                // Calls the one-argument delete overload, which resolves with null.
                delete(promise)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Calls the two-argument overload, which rejects with SMB_CLIENT_DELETE_ERROR.
                delete(promise, e)
            }
        }
    }

    private suspend fun createDir(clientId: String, path: String, promise: Promise) {
        return try {
            val client = getSmbClients()[clientId] ?: throw Exception("SMB client with ID '$clientId' not found")
            client.createDirectory(path)
            withContext(Dispatchers.Main) {
                // The one- and two-argument createDir overloads resolve with null or reject with
                // SMB_CLIENT_CREATE_DIR_ERROR.
                createDir(promise)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                createDir(promise, e)
            }
        }
    }


    /**
     * These overloads only settle promises and do no work of their own. The bodies above call them
     * from inside withContext(Dispatchers.Main) so the promise is settled on the main thread.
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
        // The exception message is inserted into a fixed prefix; a null message prints as the text
        // null in the Kotlin template.
        promise.reject("COPY_CONTENT_URI_ERROR", "Failed to copy content URI: ${err.message}", err)
    }

    /** The SMB clients by ID, for the bodies that ask for them with a call. */
    private fun getSmbClients(): MutableMap<String, ShareClient> = smbClients

    /** "en-US" or "en_US" gives the locale en_US; a bare "en" gives the language alone. */
    fun parseLocale(language: String): Locale {
        // Splitting on both separators lets mixed input work: "zh_Hant-TW" splits into three parts
        // and uses only "zh" and "Hant".
        val parts = language.split('-', '_')
        // Parts after the second are dropped, so any variant or further subtag is lost.
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
    }

    /** Seconds the text takes to speak: 150 words a minute at rate 1.0, faster at higher rates. */
    fun estimateReadingTime(text: String, rate: Float): Double {
        // Runs of whitespace count as one separator, and the empty first token from leading
        // whitespace is filtered out. "  hello world" therefore counts 2 words.
        val words = text.split(Regex("\\s+")).count { it.isNotEmpty() }
        // For 300 words at rate 2.0 this gives 300 * 60 / 300 = 60 seconds. A rate of 0 divides by
        // zero in Double arithmetic and yields Infinity, or NaN when there are no words.
        return words * 60.0 / (150.0 * rate)
    }
}
