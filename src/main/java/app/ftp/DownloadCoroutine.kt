/*
 * Downloads a remote file to a local path through the registered client and resolves with null; an
 * unknown id or any failure rejects with a download error code.
 */
package app.ftp

import expo.modules.kotlin.Promise

class DownloadCoroutine(
	private val kookitModule: ReactNativeKookitModule,
	private val clientId: String,
	private val remotePath: String,
	private val localPath: String,
	private val promise: Promise,
)
{
	suspend operator fun invoke()
	{
		try
		{
			val client = kookitModule.ftpClients[clientId]
				?: throw Exception("FTP client with ID '$clientId' not found")

			// Progress, error and completion callbacks become module events tagged with this
			// client id.
			val progressListener = DownloadProgressListener(
				kookitModule,
				clientId
			)
			client.downloadFile(
				remotePath,
				localPath,
				progressListener
			)
			promise.resolve(
				null
			)
		}
		catch (e: Exception)
		{
			promise.reject(
				"FTP_CLIENT_DOWNLOAD_ERROR",
				e.message,
				e
			)
		}
	}
}
