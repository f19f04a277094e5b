package app.ftp

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.provider.OpenableColumns
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class MediaUtilsModule : Module() {

    private var textToSpeech: TextToSpeech? = null
    private var speechReady = false
    // Held while the engine starts, so calls that overlap start one engine, not one each
    private val speechStart = Mutex()
    // Syntheses under way by utterance id: the engine keeps only the listener that the latest call
    // set, so that listener settles each call by the id the engine reports.
    private val pendingSpeech = ConcurrentHashMap<String, CompletableDeferred<Unit>>()

    override fun definition() = ModuleDefinition {
        Name("MediaUtils")

        AsyncFunction("copyUriToCache") { uriString: String, fileName: String?, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { copyUriToCache(uriString, fileName, promise) }
        }

        AsyncFunction("getUriMetadata") { uriString: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { getUriMetadata(uriString, promise) }
        }

        AsyncFunction("synthesizeSpeech") { text: String, promise: Promise ->
            appContext.backgroundCoroutineScope.launch { synthesizeSpeech(text, promise) }
        }
    }

    /** The URI's display name, size (null where the provider gives none) and MIME type. */
    private fun readContentMetadata(context: Context, uri: Uri): Map<String, Any?> {
        var displayName: String? = null
        var size: Long? = null
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) displayName = cursor.getString(nameIndex)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
        return mapOf("displayName" to displayName, "size" to size, "mimeType" to context.contentResolver.getType(uri))
    }

    /**
     * Copies the content of a content:// URI into the cache directory
     * @param uriString Content URI
     * @param fileName Name of the cached file, or null to use the URI's display name
     * @param promise Promise that resolves with the cached file's info
     */
    private suspend fun copyUriToCache(uriString: String, fileName: String?, promise: Promise) {
        // All file and provider work runs on IO, and every failure, including validation, becomes
        // a COPY_CONTENT_URI_ERROR rejection.
        withContext(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null

            try {
                // 1. Get context
                val context = appContext.reactContext
                if (context == null) throw Exception("React context is not available")

                // 2. Parse the URI
                val uri = Uri.parse(uriString)

                // Validate that it's a content:// URI
                if (uri.scheme != "content") {
                    throw Exception("Only content:// URIs are supported. Received: ${uri.scheme}://")
                }

                // 3. Get file metadata
                val metadata = readContentMetadata(context, uri)

                // 4. Determine file name
                val finalFileName = fileName
                    ?: metadata["displayName"] as? String
                    ?: "file_${System.currentTimeMillis()}"

                // 5. Create destination file in cache
                val cacheRoot = context.cacheDir.canonicalFile
                val destinationFile = File(context.cacheDir, finalFileName)
                val canonicalDestination = destinationFile.canonicalFile
                // Canonical paths resolve "..", "." and symlinks, so a name that escapes the cache
                // directory or names the directory itself is rejected. startsWith compares whole
                // path components, so a sibling such as "cache2" does not match.
                if (canonicalDestination == cacheRoot || !canonicalDestination.startsWith(cacheRoot)) {
                    throw Exception("Invalid file name: $finalFileName")
                }

                // Streams are closed in finally on both success and failure, and any exception
                // still reaches the outer catch and rejects.
                try {
                    // 6. Copy content
                    inputStream = context.contentResolver.openInputStream(uri)
                        ?: throw Exception("Failed to open input stream for URI: $uriString")

                    outputStream = FileOutputStream(destinationFile)

                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytes = 0L

                    // read returns -1 only at end of stream. The reported size is the count of
                    // bytes actually copied, not provider metadata.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytes += bytesRead
                    }

                    outputStream.flush()

                    // 7. Resolve with metadata
                    val result = mapOf(
                        "localPath" to destinationFile.absolutePath,
                        "fileName" to finalFileName,
                        "mimeType" to metadata["mimeType"],
                        "size" to totalBytes
                    )

                    // The promise settles on the main thread while copying stays on IO.
                    withContext(Dispatchers.Main) { promise.resolve(result) }
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.reject(
                        "COPY_CONTENT_URI_ERROR",
                        "Failed to copy file: ${e.message}",
                        e
                    )
                }
            }
        }
    }

    /**
     * Gets metadata of a content:// URI
     * @param uriString Content URI
     * @param promise Promise that resolves with metadata
     */
    private suspend fun getUriMetadata(uriString: String, promise: Promise) {
        // Failures are reported as GET_CONTENT_URI_METADATA_ERROR rejections rather than thrown.
        withContext(Dispatchers.IO) {
            try {
                val context = appContext.reactContext
                if (context == null) throw Exception("React context is not available")

                val uri = Uri.parse(uriString)

                // Validate that it's a content:// URI
                if (uri.scheme != "content") {
                    throw Exception("Only content:// URIs are supported. Received: ${uri.scheme}://")
                }

                val metadata = readContentMetadata(context, uri)

                withContext(Dispatchers.Main) { promise.resolve(metadata) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.reject(
                        "GET_CONTENT_URI_METADATA_ERROR",
                        "Failed to get metadata: ${e.message}",
                        e
                    )
                }
            }
        }
    }


    /**
     * Initializes Android TextToSpeech
     */
    private suspend fun initTts(context: Context): Boolean {
        // Bridges the asynchronous init callback to a suspend call. If initialization fails, await
        // throws, and the caller's catch turns that into a rejection.
        val initResult = CompletableDeferred<Boolean>()
        withContext(Dispatchers.Main) {
            // The engine is created on the main thread, and its status is delivered later through
            // this callback.
            textToSpeech = TextToSpeech(context) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    speechReady = true
                    initResult.complete(true)
                } else {
                    initResult.completeExceptionally(Exception("TTS initialization failed"))
                }
            }
        }
        return initResult.await()
    }

    /**
     * Synthesizes text into an audio file in the cache directory
     * @param text Text to synthesize
     * @param promise Promise that resolves with the file path and its duration in seconds
     */
    private suspend fun synthesizeSpeech(text: String, promise: Promise) {
        withContext(Dispatchers.IO) {
            try {
                val context = appContext.reactContext
                if (context == null) throw Exception("React context is not available")

                speechStart.withLock {
                    if (!speechReady) {
                        initTts(context)
                    }
                }

                // A fresh id per call keeps output file names distinct and lets the listener
                // settle the call each completion belongs to.
                val utteranceId = UUID.randomUUID().toString()
                val outputFile = File(context.cacheDir, "tts_$utteranceId.wav")
                val synthesisResult = CompletableDeferred<Unit>()
                pendingSpeech[utteranceId] = synthesisResult

                withContext(Dispatchers.Main) {
                    textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onDone(id: String?) {
                            pendingSpeech.remove(id)?.complete(Unit)
                        }

                        override fun onError(id: String?) {
                            pendingSpeech.remove(id)?.completeExceptionally(Exception("TTS synthesis failed"))
                        }

                        override fun onStart(id: String?) {}

                        override fun onError(id: String?, errorCode: Int) {
                            pendingSpeech.remove(id)?.completeExceptionally(
                                Exception("TTS synthesis failed with code: $errorCode")
                            )
                        }
                    })

                    val params = Bundle()
                    params.putString("utteranceId", utteranceId)
                    textToSpeech?.synthesizeToFile(text, params, outputFile, utteranceId)
                }

                // Suspends until the listener completes the deferred or fails it with an error.
                synthesisResult.await()
                val filePath = outputFile.absolutePath

                // Duration of the synthesized audio in seconds
                val retriever = MediaMetadataRetriever()
                // Duration metadata is milliseconds as text, so "2500" becomes 2.5 seconds.
                // Missing or non-numeric values give 0.0.
                val duration = try {
                    retriever.setDataSource(filePath)
                    (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toDoubleOrNull() ?: 0.0) / 1000.0
                } finally {
                    // Released in finally so the retriever is freed even if the file cannot be
                    // read.
                    retriever.release()
                }

                withContext(Dispatchers.Main) {
                    promise.resolve(mapOf("filePath" to filePath, "duration" to duration))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.reject("TTS_SYNTHESIS_ERROR", "Failed to synthesize speech: ${e.message}", e)
                }
            }
        }
    }
}
