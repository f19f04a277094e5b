/*
 * Reports whether a client is usable: an unknown id resolves false, otherwise the promise gets the
 * result of the client's noop check.
 */
package app.ftp

import expo.modules.kotlin.Promise

class IsConnectedCoroutine(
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
			if (client == null)
			{
				promise.resolve(
					false
				)
				return
			}
			val isConnected = client.noop()
			promise.resolve(isConnected)
		}
		catch (e: Exception)
		{
			// An exception from noop rejects rather than resolving false.
			promise.reject(
				"FTP_VERIFY_CONNECTION_ERROR",
				e.message,
				e
			)
		}
	}
}
