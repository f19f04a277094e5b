/*
 * Turns transfer callbacks into module events that carry the client id, so events from different
 * clients can be told apart.
 */
package app.ftp

// Forwards the transfer state of one client's download as module events
class DownloadProgressListener(
	private val kookitModule: ReactNativeKookitModule,
	private val clientId: String
) : ProgressListener
{
	override fun onProgress(
		transferredBytes: Long,
		totalBytes: Long
	)
	{
		// Multiplication runs in Long before division, so 512 of 2048 bytes gives 25; a zero or
		// negative total reports 0 instead of dividing by zero.
		val progress = if (totalBytes > 0) (transferredBytes * 100 / totalBytes).toInt() else 0
		kookitModule.sendEvent(
			"onFtpProgress",
			mapOf(
				"clientId" to clientId,
				"transferred" to transferredBytes,
				"total" to totalBytes,
				"percentage" to progress
			)
		)
	}

	override fun onError(
		error: String
	)
	{
		kookitModule.sendEvent(
			"onFtpError",
			mapOf(
				"clientId" to clientId,
				"error" to error
			)
		)
	}

	override fun onComplete()
	{
		kookitModule.sendEvent(
			"onFtpComplete",
			mapOf(
				"clientId" to clientId
			)
		)
	}
}
