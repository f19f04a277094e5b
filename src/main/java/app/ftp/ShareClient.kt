/*
 * Wraps one smbj connection, authenticated session and optional disk share behind synchronized
 * connect, share and disconnect methods. The suspend file methods do their work on the IO
 * dispatcher against whichever share is currently open. connect first tears down any earlier
 * state, builds a client with the configured timeout, authenticates, and opens a share when given
 * a non-blank name; connectShare can switch shares later. Host, credentials and port are kept so
 * listShares can pass them to ShareEnumerator. Every file operation goes through requireShare, so
 * a share must be opened by connect or connectShare before any of them is called.
 */
package app.ftp

import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.SmbConfig
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareClient {

    /**
     * connect assigns these three together and disconnect clears them together; connected becomes
     * true only after authentication returns.
     */
    private var connection: com.hierynomus.smbj.connection.Connection? = null
    private var session: com.hierynomus.smbj.session.Session? = null
    private var share: DiskShare? = null
    private var connected = false

    /**
     * Copies of the last connect settings, read only by listShares; disconnect nulls them but
     * leaves port at its last value.
     */
    private var host: String? = null
    private var port = 445
    private var user: String? = null
    private var password: String? = null
    private var domain: String? = null

    private var smbClient = SMBClient()

    private val shareEnumerator = ShareEnumerator()

    @Synchronized
    @Throws(UnknownHostException::class)
    fun connect(config: SmbConnectConfig)
    {
        // Disconnecting first means a repeated connect closes the earlier connection. If
        // authenticate then throws, connection stays assigned while session is null and connected
        // stays false.
        disconnect()

        host     = config.host
        user     = config.user
        password = config.password
        domain   = config.domain
        port     = config.port

        // The timeout is taken as milliseconds, so 5000 gives five-second timeouts; each call
        // replaces the previous SMBClient.
        smbClient = SMBClient(SmbConfig.builder().withTimeout(config.timeout.toLong(), TimeUnit.MILLISECONDS).build())
        connection = smbClient.connect(config.host, config.port)
        val authCtx = AuthenticationContext(
            config.user,
            config.password.toCharArray(),
            config.domain
        )
        session = connection!!.authenticate(authCtx)
        connected = true

        // A null or blank share name leaves share null, so file operations throw from requireShare
        // until connectShare is called.
        config.shareName
            ?.takeIf { it.isNotBlank() }
            ?.let { shareName ->
                share = session!!.connectShare(shareName) as DiskShare
            }
    }


    @Synchronized
    @Throws(IOException::class)
    fun connectShare(shareName: String)
    {
        val session = session ?: throw IOException("Not authenticated")
        share?.close()
        share = session.connectShare(shareName) as DiskShare
    }


    @Synchronized
    @Throws(Exception::class)
    fun listShares(): List<String>
    {
        // The session check only confirms that connect succeeded. The enumeration itself uses the
        // stored host and credentials, with a null domain sent as an empty string.
        if (session == null) throw IOException("Not authenticated")
        val h = host; val u = user; val p = password
        if (h == null || u == null || p == null) throw IOException("Missing host or credentials for share enumeration")

        return try {
            val shares = shareEnumerator.enumerateShares(h, u, p, domain ?: "", port)
            // An empty result is treated as an error rather than returned as an empty list.
            if (shares.isEmpty()) throw IOException("No shares found on server")
            shares
        } catch (e: Exception) {
            // IOExceptions, including the empty-result one thrown above, pass through unchanged;
            // any other exception is wrapped with its message.
            if (e is IOException) throw e
            throw IOException("Failed to enumerate shares: ${e.message}", e)
        }
    }

    @Synchronized
    fun disconnect()
    {
        // Each close sits in its own try, so a failure closing the share or logging off cannot
        // skip the later steps. The order goes from the share outward to the connection.
        try {
            share?.close()
        } catch (_: Exception) {
        }

        try {
            session?.logoff()
        } catch (_: Exception) {
        }

        try {
            connection?.close()
        } catch (_: Exception) {
        }

        share = null
        session = null
        connection = null
        connected = false
        host = null
        user = null
        password = null
        domain = null
    }

    @Synchronized
    fun isConnected(): Boolean = connected

    suspend fun listDirectory(path: String?): List<SmbFileInfo> = withContext(Dispatchers.IO) {

        val s = requireShare()

        // A null or blank path becomes "", the share root. Backslashes turn into slashes and one
        // leading "./" is removed, so ".\docs\a" becomes "docs/a".
        val trimmedPath = path?.trim()?.takeIf { it.isNotEmpty() } ?: ""
        val cleanPath = trimmedPath.replace('\\', '/').removePrefix("./")

        val files = s.list(cleanPath)

        val result = mutableListOf<SmbFileInfo>()

        for (file in files)
        {
            val name = file.fileName

            // The listing includes the current and parent entries, which are not real children.
            if (name == "." || name == "..")
                continue

            // The directory flag is tested in the attribute bitmask. Directories report size 0, a
            // missing write time gives 0, and permissions is the raw attribute number as a decimal
            // string.
            val isDirectory =
                (file.fileAttributes and FileAttributes.FILE_ATTRIBUTE_DIRECTORY.value) != 0L

            result.add(
                SmbFileInfo(
                    name = name,
                    isDirectory = isDirectory,
                    size = if (isDirectory) 0L else file.endOfFile,
                    lastModified = file.lastWriteTime?.toEpochMillis() ?: 0L,
                    permissions = file.fileAttributes.toString()
                )
            )
        }

        result
    }

    suspend fun createDirectory(path: String) = withContext(Dispatchers.IO) {
        val s = requireShare()
        val cleanPath = path.replace('\\', '/').removePrefix("./")

        // An existing folder makes the call a no-op, so creating the same path twice does not fail
        // here.
        if (!s.folderExists(cleanPath))
        {
            s.mkdir(cleanPath)
        }
    }

    suspend fun delete(path: String, isDirectory: Boolean) {
        withContext(Dispatchers.IO) {
            val s = requireShare()
            val cleanPath = path.replace('\\', '/').removePrefix("./")

            if (isDirectory) {
                // The recursive flag is false.
                s.rmdir(cleanPath, false)
            } else {
                s.rm(cleanPath)
            }
        }
    }

    suspend fun uploadFile(
        localPath: String,
        remotePath: String,
        onProgress: ((Long, Long) -> Unit)?
    ) {
        withContext(Dispatchers.IO) {
            val s = requireShare()
            val cleanRemotePath = remotePath.replace('\\', '/').removePrefix("./")

            val localFile = File(localPath)
            // The local length is read once, before opening, and serves only as the total passed
            // to the progress callback.
            val fileSize = localFile.length()

            // FILE_OVERWRITE_IF creates the remote file or truncates an existing one, so a shorter
            // upload leaves no old bytes behind. Both the local stream and the remote handle are
            // closed by use even when a write fails.
            localFile.inputStream().use { inputStream ->

                s.openFile(
                    cleanRemotePath,
                    setOf(
                        AccessMask.FILE_WRITE_DATA,
                        AccessMask.FILE_WRITE_ATTRIBUTES,
                        AccessMask.FILE_WRITE_EA,
                        AccessMask.READ_CONTROL,
                        AccessMask.SYNCHRONIZE
                    ),
                    setOf(FileAttributes.FILE_ATTRIBUTE_NORMAL),
                    SMB2ShareAccess.ALL,
                    SMB2CreateDisposition.FILE_OVERWRITE_IF,
                    null
                ).use { smbFile ->

                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytesWritten = 0L

                    // Each chunk is written at the running offset. For a 20000-byte file, 8192
                    // bytes go to offset 0, 8192 to 8192 and 3616 to 16384, with progress reported
                    // after each as (8192, 20000), (16384, 20000) and (20000, 20000).
                    while (inputStream.read(buffer).also { bytesRead = it } > 0)
                    {
                        smbFile.write(
                            buffer,
                            totalBytesWritten,
                            0,
                            bytesRead
                        )

                        totalBytesWritten += bytesRead

                        onProgress?.invoke(totalBytesWritten, fileSize)
                    }
                }
            }
        }
    }

    suspend fun downloadFile(
        remotePath: String,
        localPath: String,
        onProgress: ((Long, Long) -> Unit)?
    ) {
        withContext(Dispatchers.IO) {
            val s = requireShare()
            val cleanRemotePath = remotePath.replace('\\', '/').removePrefix("./")

            val localFile = File(localPath)

            // Missing local parent folders are created; FILE_OPEN below requires the remote file
            // to exist already.
            localFile.parentFile?.mkdirs()

            s.openFile(
                cleanRemotePath,
                setOf(
                    AccessMask.FILE_READ_DATA,
                    AccessMask.FILE_READ_ATTRIBUTES,
                    AccessMask.FILE_READ_EA,
                    AccessMask.READ_CONTROL,
                    AccessMask.SYNCHRONIZE
                ),
                setOf(FileAttributes.FILE_ATTRIBUTE_NORMAL),
                SMB2ShareAccess.ALL,
                SMB2CreateDisposition.FILE_OPEN,
                null
            ).use { smbFile ->

                localFile.outputStream().use { outputStream ->

                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytesRead = 0L
                    // Remote size is optional; progress reports 0 when it can't be read
                    val fileSize =
                        try {
                            // -1 marks an unknown size, which is why the callback checks for a
                            // positive value.
                            smbFile.fileInformation
                                .standardInformation
                                .endOfFile
                        } catch (_: Exception) {
                            -1L
                        }

                    // Reads continue from the running offset until read returns zero or less at
                    // end of file, so the remote size is never needed to end the loop.
                    while (smbFile.read(
                                buffer,
                                totalBytesRead
                            ).also { bytesRead = it } > 0
                    )
                    {
                        outputStream.write(
                            buffer,
                            0,
                            bytesRead
                        )

                        totalBytesRead += bytesRead

                        onProgress?.invoke(
                            totalBytesRead,
                            if (fileSize > 0) fileSize else 0L
                        )
                    }

                    // Flushes buffered bytes before use closes the local stream.
                    outputStream.flush()
                }
            }
        }
    }

    /**
     * Shared guard for every file operation; it throws whenever no share is open.
     */
    private fun requireShare(): DiskShare =
        share
            ?: throw IOException(
                "No share is opened. Call connect with share or openShare()."
            )
}
