/*
 * Disconnects the client registered under the given id and resolves with null; an unknown id or a
 * failing disconnect rejects with a disconnect error code.
 */
package app.ftp

import expo.modules.kotlin.Promise

class DisconnectCoroutine(
	private val kookitModule: ReactNativeKookitModule,
	private val clientId: String,
	private val promise: Promise
)
{
	suspend operator fun invoke()
	{
		try
		{
			val client = kookitModule.ftpClients[clientId]
				?: throw Exception("FTP client with ID '$clientId' not found")

			client.disconnect()
			promise.resolve(null)
		}
		catch (e: Exception)
		{
			promise.reject(
				"FTP_CLIENT_DISCONNECT_ERROR",
				e.message,
				e
			)
		}
	}
}
