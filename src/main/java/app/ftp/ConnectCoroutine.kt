/*
 * Connects the client registered under the given id using settings read from an options map, then
 * resolves the promise with null; an unknown id or any failure rejects it with a connect error
 * code.
 */
package app.ftp

import expo.modules.kotlin.Promise

class ConnectCoroutine(
	private val kookitModule: ReactNativeKookitModule,
	private val clientId: String,
	private val options: Map<String, Any?>,
	private val promise: Promise
)
{
	suspend operator fun invoke()
	{
		try
		{
			val client = kookitModule.ftpClients[clientId]
				?: throw Exception("FTP client with ID '$clientId' not found")

			// Port and timeout arrive as Double and are truncated, so 2121.0 becomes 2121; missing
			// values fall back to 21, 30000 and passive true, while a missing host, username or
			// password throws and rejects the promise.
			val config = FtpConnectionConfig(
				host = options["host"] as String,
				port = (options["port"] as? Double)?.toInt() ?: 21,
				username = options["username"] as String,
				password = options["password"] as String,
				passive = (options["passive"] as? Boolean) ?: true,
				timeout = (options["timeout"] as? Double)?.toInt()
					?: 30000
			)

			client.connect(config)
			promise.resolve(null)
		}
		catch (e: Exception)
		{
			promise.reject(
				"FTP_CLIENT_CONNECT_ERROR",
				e.message,
				e
			)
		}
	}
}
