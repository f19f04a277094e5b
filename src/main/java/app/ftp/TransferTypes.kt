/*
 * Value types shared by the FTP and SMB code and its callers: connection settings for each
 * protocol, one type for each kind of listing entry, and a listener that follows a transfer
 * through its progress, error and completion callbacks.
 */
package app.ftp

/** How an FtpClient reaches its server; timeout is in milliseconds. */
data class FtpConnectionConfig(
    val host: String,
    val port: Int,
    val username: String,
    val password: String,
    val passive: Boolean,
    val timeout: Int
)

/** One entry of an FTP listing; lastModified is the listing's date text, such as "Mar 11 18:10". */
data class FtpFile(
    val name: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModified: String,
    val permissions: String
)

/** Follows one FTP transfer. */
interface ProgressListener {
    /**
     * Reports how many bytes have moved so far against totalBytes.
     */
    fun onProgress(transferredBytes: Long, totalBytes: Long)

    /**
     * Receives the failure as text rather than as an exception.
     */
    fun onError(error: String)

    fun onComplete()
}

/** How a ShareClient reaches its server; shareName may be opened later, timeout is in milliseconds. */
data class SmbConnectConfig(
    val host: String,
    val port: Int,
    val user: String,
    val password: String,
    val domain: String?,
    val shareName: String?,
    val timeout: Int
)

/** One entry of an SMB listing; permissions holds the file attribute bits as decimal text. */
data class SmbFileInfo(
    val name: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModified: Long,
    val permissions: String
)
