/*
 * Resolves the promise without suspending, with each registered client id mapped to its readiness
 * flag plus the client count; any exception rejects it instead.
 */
package app.ftp

import expo.modules.kotlin.Promise

class ListClientsFunction(
	private val kookitModule: ReactNativeKookitModule,
	private val promise: Promise
)
{
	operator fun invoke()
	{
		try
		{
			val clientsInfo = kookitModule.ftpClients.mapValues { (_, client) ->
				mapOf(
					"connected" to client.isReady()
				)
			}
			promise.resolve(
				mapOf(
					"clients" to clientsInfo,
					"count" to kookitModule.ftpClients.size
				)
			)
		}
		catch (e: Exception)
		{
			promise.reject(
				"FTP_LIST_CLIENTS_ERROR",
				e.message,
				e
			)
		}
	}
}
