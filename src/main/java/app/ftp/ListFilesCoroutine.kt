/*
 * Lists a remote path through the registered client and resolves with one plain map per entry; an
 * unknown id or any failure rejects with a list error code.
 */
package app.ftp

import expo.modules.kotlin.Promise

class ListFilesCoroutine(
	private val kookitModule: ReactNativeKookitModule,
	private val clientId: String,
	private val path: String,
	private val promise: Promise,
)
{
	suspend operator fun invoke()
	{
		try
		{
			val client = kookitModule.ftpClients[clientId]
				?: throw Exception(
					"FTP client with ID '$clientId' not found"
				)

			val files = client.listFiles(
				path
			)

			// Keeps only name, directory flag, size, modification time and permissions for each
			// entry, in the order the client returned them.
			val filesList = files.map { file ->
				mapOf(
					"name" to file.name,
					"isDirectory" to file.isDirectory,
					"size" to file.size,
					"lastModified" to file.lastModified,
					"permissions" to file.permissions
				)
			}

			promise.resolve(
				filesList
			)
		}
		catch (e: Exception)
		{
			promise.reject(
				"FTP_CLIENT_LIST_ERROR",
				e.message,
				e
			)
		}
	}
}
