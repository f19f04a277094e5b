/*
 * Exposes audio playback to React Native by relaying JavaScript calls to a MediaController
 * connected to TrackPlayerPlaybackService. Mutating calls are wrapped as named closures for
 * ControllerManager.enqueueCommand; many transport calls travel as custom session commands whose
 * action string and Bundle arguments the service reads. Synchronous getters run through sync,
 * which calls callAndWait and substitutes defaults when the controller is null. setupPlayer must
 * come first: it persists options and, once ready, connects through the connector with a
 * TrackPlayerSession that shares remoteCommands. legacyPolicy and the invalidated flag are shared
 * state, reset by setup and by invalidate.
 */
package com.norrivo.trackplayer

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import trackplayer.models.BrowseTree
import trackplayer.models.HeaderCache
import trackplayer.models.LegacyPolicy
import trackplayer.models.PlaybackEvent
import trackplayer.models.PlayerConfig
import trackplayer.models.TrackItem
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.common.util.concurrent.ListenableFuture
import org.json.JSONObject
import java.util.concurrent.TimeoutException

/**
 * The connector turns connection hints and a listener into a future MediaController; by default it
 * builds one against the session token of TrackPlayerPlaybackService, and a caller can pass any
 * other function with the same shape.
 */
@OptIn(UnstableApi::class)
class TrackPlayerModule(
	private val context: ReactApplicationContext,
	private val connector: (android.os.Bundle, MediaController.Listener) -> ListenableFuture<MediaController> =
        { hints, listener ->
        MediaController.Builder(context, SessionToken(context, ComponentName(context, TrackPlayerPlaybackService::class.java)))
            .setConnectionHints(hints)
            .setListener(listener)
            .buildAsync()
        },
) : TrackPlayerSpec(context) {
	// NAME is what getName reports to the bridge; PLAYER_PREFS_NAME is the SharedPreferences file
	// that getSleepTimer reads.
	companion object {
		const val NAME = "TrackPlayer"
		const val PLAYER_PREFS_NAME = "TrackPlayerPrefs"
	}

	// Set only by invalidate and never cleared here; setupPlayer, setupPlayerOn and
	// setRemoteHandlers return early once it is true, and @Volatile makes that write visible to
	// readers on other threads.
	@Volatile private var invalidated = false

    // Every controller call goes through this manager; its failure callback turns a message into a
    // "controller-connection-failed" event for JavaScript.
    private val controller = ControllerManager { message ->
        EventBroker.sendEvent(context, PlaybackEvent("controller-connection-failed", message))
    }

    // Replaced as a whole, never edited in place: setCommands derives a new one, while
    // setupPlayerOn and invalidate reset it; updateCommands sends its bundle.
    private var legacyPolicy = LegacyPolicy()

	// The url field may be a plain string or a map holding "uri"; a missing key, any other type or
	// a missing "uri" gives null, and a found value is passed through TrackItem.resolveUrl, so
	// {url: {uri: "a"}} yields resolveUrl("a").
	private fun extractUrl(item: ReadableMap): String? {
		if (!item.hasKey("url")) return null
		val urlDynamic = item.getDynamic("url")
		return when (urlDynamic.type) {
			ReadableType.String -> urlDynamic.asString()
			ReadableType.Map -> item.getMap("url")?.getString("uri")
			else -> null
		}?.let { TrackItem.resolveUrl(context, it) }
	}

	// Null entries are dropped by mapNotNull, so an input of three entries with a null at index 1
	// gives two media items, and later positions shift down by one.
	private fun readableArrayToMediaItems(data: ReadableArray): List<androidx.media3.common.MediaItem> =
		(0 until data.size()).mapNotNull { data.getMap(it) }.map { TrackItem.fromMap(it).toMediaItem(context) }

	/**
	 * Off the main thread, first lets the native modules queue run its pending work
	 * (waiting at most 100 ms), then runs [block] against the controller and returns its result.
	 */
private fun <T> sync(block: (MediaController?) -> T): T {
    // On the main thread the queue flush is skipped and the block runs at once through
    // callAndWait.
    val isMainThread = Looper.myLooper() == Looper.getMainLooper()
    if (!isMainThread) {
        context.nativeModulesMessageQueueThread?.let {
            // Skipped when already on the native modules queue, because waiting there for a task
            // posted to that same queue could only end by timing out.
            if (!it.isOnThread) {
                // The task has an empty body and serves only as a marker: once it has run,
                // everything queued before it on that thread has run too.
                val future = java.util.concurrent.FutureTask<Unit> { Unit }
                if (it.runOnQueue(future)) {
                    // A timeout is swallowed on purpose, so a busy queue delays the getter by at
                    // most 100 ms instead of failing it; a false return from runOnQueue means
                    // nothing was posted and nothing is awaited.
                    try { future.get(100, java.util.concurrent.TimeUnit.MILLISECONDS) } catch (e: TimeoutException) {}
                }
            }
        }
    }
    return controller.callAndWait(block)
}

    // legacyPolicy is read when this is called, so each push carries whatever policy is current at
    // that moment rather than the one from setup.
    private fun updateCommands(mc: MediaController): ListenableFuture<SessionResult> =
        mc.sendCustomCommand(SessionCommand("trackplayer.update_commands", android.os.Bundle.EMPTY), legacyPolicy.toBundle())

	// Shared with each TrackPlayerSession built in setupPlayerOn; destroy and invalidate clear it,
	// and setRemoteHandlers replaces its registration.
	private val remoteCommands = PendingActionQueue(context)

	// Runs synchronously on the JavaScript thread and returns the queue's acknowledge result.
	@ReactMethod(isBlockingSynchronousMethod = true)
	override fun acceptRemoteCommand(
		id: String,
		registration: String,
		accept: Boolean,
	): Boolean = remoteCommands.acknowledge(id, registration, accept)

    override fun getName() = NAME

	// Listener counting is a no-op here; events reach JavaScript through EventBroker instead.
	override fun addListener(eventType: String) = Unit

	// Loads the stored config, schedules the browse tree warm-up and attaches the event broker,
	// none of which needs a controller.
	override fun initialize() {
		super.initialize()
		PlayerConfig().load(context)
		BrowseTreeStore.INSTANCE.scheduleWarmUp(context)
		EventBroker.attach(context)
	}

	@ReactMethod
	override fun addMediaItem(map: ReadableMap) {
		// The item is converted on the calling thread before queuing, so bad input fails at this
		// call rather than later inside the command.
		val mediaItem = TrackItem.fromMap(map).toMediaItem(context)
        // The count passed to runQueueInsertion is the number of items inserted: 1 here, the list
        // size in addMediaItems.
        controller.enqueueCommand("addMediaItem", immediate = true) { mc ->
            PlayerUtils.runQueueInsertion(mc, 1) { mc.addMediaItem(mediaItem) }
        }
	}

    @ReactMethod
    override fun addMediaItems(data: ReadableArray) {
        val mediaItems = readableArrayToMediaItems(data)
        controller.enqueueCommand("addMediaItems", immediate = true) { mc ->
            PlayerUtils.runQueueInsertion(mc, mediaItems.size) { mc.addMediaItems(mediaItems) }
        }
    }

    @ReactMethod
    override fun cancelPreload(item: ReadableMap) {
		// With no usable URL nothing is queued and no command is sent.
		extractUrl(item)?.let { urlString ->
            controller.enqueueCommand("cancelPreload") { mc ->
				val args = android.os.Bundle().apply { putString("uri", urlString) }
				mc.sendCustomCommand(SessionCommand("trackplayer.cancel_preload", android.os.Bundle.EMPTY), args)
			}
		}
	}

	@ReactMethod
	override fun cancelSleepTimer() {
        controller.enqueueCommand("cancelSleepTimer") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.cancel_sleep_timer", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
	}

    @ReactMethod
    override fun clear() {
        controller.enqueueCommand("clear", immediate = true) { it.clearMediaItems() }
    }

	@ReactMethod
	override fun clearCache() {
		// Runs on its own named thread so the bridge call returns without waiting for the cache to
		// clear.
		Thread(
			{ TrackPlayerPlaybackService.clearCache(context) },
			"trackplayer-clear-cache",
		).start()
	}

	@ReactMethod
	override fun completeHeadlessTask(token: String) = EventBroker.completeHeadlessTask(context, token)

	@ReactMethod
	override fun consumeRemoteCommand(id: String) = remoteCommands.discardCompleted(id)

	// Pending remote commands go first, then the controller and finally the header cache; unlike
	// invalidate, this does not set the invalidated flag.
	@ReactMethod
	override fun destroy() {
		remoteCommands.clear()
        controller.destroy()
		HeaderCache.clear()
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getActiveMediaItem(): WritableMap? = sync { mc ->
        mc?.currentMediaItem?.let { TrackItem.fromMediaItem(it).toMap() }
    }

	// An empty queue gives null rather than whatever index the controller reports.
	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getActiveMediaItemIndex(): Double? = sync { mc ->
        if (mc != null && mc.mediaItemCount != 0) mc.currentMediaItemIndex.toDouble() else null
    }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getBrowseTreeInfo(): WritableMap {
        // Reads the browse tree store directly, so it answers even before setupPlayer has
        // connected a controller.
        val snapshot = BrowseTreeStore.INSTANCE.getTreeState(context)
		return Arguments.createMap().apply {
			putBoolean("isEmpty", snapshot.isEmpty)
			putDouble("revision", snapshot.revision.toDouble())
		}
    }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getPlaybackSpeed(): Double = sync { mc -> mc?.playbackParameters?.speed?.toDouble() ?: 1.0 }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getPlaybackState(): String = sync { mc ->
        when (mc?.playbackState) {
            // STATE_IDLE and a missing controller both map to "idle".
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_READY -> "ready"
            Player.STATE_ENDED -> "ended"
            else -> "idle"
        }
    }

	// All values are in seconds; with no controller every field is 0.
	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getProgress(): WritableMap = sync { mc ->
        Arguments.createMap().apply {
            if (mc == null) {
                putDouble("position", 0.0)
                putDouble("duration", 0.0)
                putDouble("buffered", 0.0)
                putDouble("cached", 0.0)
            } else {
                val duration = mc.duration
                // Controller times are milliseconds, so 83,500 ms becomes 83.5.
                putDouble("position", mc.currentPosition / 1000.0)
                putDouble("duration", duration / 1000.0)
                putDouble("buffered", mc.bufferedPosition / 1000.0)

                // Estimate the cached duration from the bytes held in the playback service's cache.
                val cache = TrackPlayerPlaybackService.getCache()
                val cacheKey = mc.currentMediaItem?.localConfiguration?.uri?.toString()
                // The cache is looked up by the current item's URI string, and cached is only
                // estimated when the duration is positive.
                if (cache != null && cacheKey != null && duration > 0) {
                    // An unknown content length, which is not above zero, reports cached as 0.
                    val totalBytes = ContentMetadata.getContentLength(cache.getContentMetadata(cacheKey))
                    if (totalBytes > 0) {
                        val cachedBytes = cache.getCachedBytes(cacheKey, 0L, totalBytes)
                        // The cached fraction of bytes is scaled to playback time: 2,500,000 of
                        // 10,000,000 bytes with a 200,000 ms duration gives 0.25 × 200 = 50
                        // seconds.
                        putDouble("cached", cachedBytes.toDouble() / totalBytes * (duration / 1000.0))
                    } else {
                        putDouble("cached", 0.0)
                    }
                } else {
                    putDouble("cached", 0.0)
                }
            }
        }
    }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getQueue(): WritableArray = sync { mc ->
        Arguments.createArray().apply {
            // With no controller this returns an empty array rather than null.
            mc?.let { player ->
                for (i in 0 until player.mediaItemCount) {
                    pushMap(TrackItem.fromMediaItem(player.getMediaItemAt(i)).toMap())
                }
            }
        }
    }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getRepeatMode(): String = sync { mc ->
        when (mc?.repeatMode) {
            // Anything else, including no controller, is "off".
            Player.REPEAT_MODE_ONE -> "one"
            Player.REPEAT_MODE_ALL -> "all"
            else -> "off"
        }
    }

	// Does not touch the controller; it reads the sleep timer state from stored JSON.
	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getSleepTimer(): WritableMap? {
		// Read from SharedPreferences.
        val json = context.getSharedPreferences(PLAYER_PREFS_NAME, Context.MODE_PRIVATE)
            .getString("sleep_timer_state", null) ?: return null
		return try {
			val obj = JSONObject(json)
			// A "time" entry such as {"type":"time","remainingSeconds":30,"fadeOutSeconds":5} maps
			// to those two numbers; any other type is read as an index.
			val type = obj.getString("type")
			Arguments.createMap().apply {
				putString("type", type)
				if (type == "time") {
					putDouble("remainingSeconds", obj.getDouble("remainingSeconds"))
					putDouble("fadeOutSeconds", obj.getDouble("fadeOutSeconds"))
				} else {
					putInt("index", obj.getInt("index"))
				}
			}
		} catch (_: Exception) {
			null
		}
    }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun getVolume(): Double = sync { mc -> mc?.volume?.toDouble() ?: 1.0 }

	@ReactMethod
    override fun insertMediaItem(
		index: Double,
		map: ReadableMap,
	) {
		// The JavaScript index arrives as a Double and is truncated by toInt, so 2.9 becomes 2.
		val mediaItem = TrackItem.fromMap(map).toMediaItem(context)
        controller.enqueueCommand("insertMediaItem", immediate = true) { mc ->
            PlayerUtils.runQueueInsertion(mc, 1) { mc.addMediaItem(index.toInt(), mediaItem) }
        }
    }

    @ReactMethod
    override fun insertMediaItems(
        index: Double,
        data: ReadableArray,
    ) {
        val mediaItems = readableArrayToMediaItems(data)
        controller.enqueueCommand("insertMediaItems", immediate = true) { mc ->
            PlayerUtils.runQueueInsertion(mc, mediaItems.size) { mc.addMediaItems(index.toInt(), mediaItems) }
        }
    }

	// The flag is set first so any later setupPlayer or setRemoteHandlers is ignored; remote
	// commands are cleared and reset with no handlers, disconnect, policy reset and broker detach
	// run through runWithController, and super.invalidate comes last.
	override fun invalidate() {
		invalidated = true
		remoteCommands.clear()
		remoteCommands.reset("", emptySet())
        controller.runWithController { _ ->
            controller.disconnect()
            legacyPolicy = LegacyPolicy()
			EventBroker.detach(context)
		}
		super.invalidate()
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun isPlaying(): Boolean = sync { mc -> mc?.isPlaying ?: false }

	@ReactMethod(isBlockingSynchronousMethod = true)
    override fun isShuffleEnabled(): Boolean = sync { mc -> mc?.shuffleModeEnabled ?: false }

	@ReactMethod
	override fun moveMediaItem(
		fromIndex: Double,
		toIndex: Double,
	) {
        // Both indexes are truncated to Int, and the move is passed to the controller unchecked.
        controller.enqueueCommand("moveMediaItem", immediate = true) {
			it.moveMediaItem(fromIndex.toInt(), toIndex.toInt())
		}
	}

	@ReactMethod
	override fun pause() {
        controller.enqueueCommand("pause") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.pause", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
	}

	@ReactMethod
	override fun performRemoteDefault(id: String) {
		// release hands back the action held for this id, which is queued as a controller command
		// whose closure ignores the controller argument.
		remoteCommands.release(id) { action -> controller.enqueueCommand("performRemoteDefault") { action() } }
	}

	@ReactMethod
	override fun play() {
        controller.enqueueCommand("play") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.play", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
	}

	@ReactMethod
	override fun preload(
		item: ReadableMap,
		duration: Double,
	) {
        // Only the resolved URI reaches the service; if no URL can be resolved nothing is queued.
        PlayerUtils.resolvePreloadUrl(item) { extractUrl(item) }?.let { urlString ->
            controller.enqueueCommand("preload") { mc ->
				val args =
					android.os.Bundle().apply {
						putString("uri", urlString)
					}
				mc.sendCustomCommand(SessionCommand("trackplayer.preload", android.os.Bundle.EMPTY), args)
			}
		}
	}

	override fun removeListeners(count: Double) = Unit

	@ReactMethod
	override fun removeMediaItem(index: Double) {
        // The index goes to the controller without a range check.
        controller.enqueueCommand("removeMediaItem", immediate = true) { it.removeMediaItem(index.toInt()) }
	}

	@ReactMethod
    override fun removeMediaItems(
		fromIndex: Double,
		toIndex: Double,
	) {
		// Follows the media3 Player convention of an inclusive start and exclusive end, so 2 and 5
		// remove items 2, 3 and 4.
		controller.enqueueCommand("removeMediaItems", immediate = true) {
			it.removeMediaItems(fromIndex.toInt(), toIndex.toInt())
		}
	}

	@ReactMethod
    override fun replaceMediaItem(
		index: Double,
		map: ReadableMap,
	) {
		val mediaItem = TrackItem.fromMap(map).toMediaItem(context)
        // The replacement is built before queuing, as in addMediaItem.
        controller.enqueueCommand("replaceMediaItem", immediate = true) {
			it.replaceMediaItem(index.toInt(), mediaItem)
		}
	}

	@ReactMethod
	override fun retry() {
        // Calls prepare again on the current queue, which is how playback restarts after an error.
        controller.enqueueCommand("retry", immediate = true) { it.prepare() }
	}

	@ReactMethod
	override fun seekBy(offset: Double) {
        // The offset is forwarded in seconds, unconverted, under "offsetSeconds".
        controller.enqueueCommand("seekBy") { mc ->
			val args = android.os.Bundle().apply { putDouble("offsetSeconds", offset) }
			mc.sendCustomCommand(SessionCommand("trackplayer.seek_by", android.os.Bundle.EMPTY), args)
		}
	}

	@ReactMethod
	override fun seekTo(position: Double) {
        controller.enqueueCommand("seekTo") { mc ->
			val args =
				android.os.Bundle().apply {
					// Converted to milliseconds and truncated, so 12.3456 seconds becomes 12345
					// ms.
					putLong("positionMs", (position * 1000).toLong())
				}
			mc.sendCustomCommand(SessionCommand("trackplayer.seek_to", android.os.Bundle.EMPTY), args)
		}
	}

	@ReactMethod
	override fun seekToLiveEdge() {
        controller.enqueueCommand("seekToLiveEdge") { mc ->
			mc.sendCustomCommand(SessionCommand("trackplayer.seek_to_live_edge", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
		}
	}

	@ReactMethod
	override fun setBrowseTree(categories: ReadableArray) {
		// Parsed and saved straight to the store; no controller or session command is involved.
		BrowseTreeStore.INSTANCE.saveTree(context, BrowseTree.parseTree(categories))
	}

	@ReactMethod
	override fun setCommands(commands: ReadableMap) {
		// The config is persisted at once, while the policy update and the push to the service
		// wait for runWhenReady.
		PlayerConfig.update(context) { it.updateFromMap(commands) }
        controller.runWhenReady { mc ->
            legacyPolicy = legacyPolicy.fromReadableMap(commands)
            // With no controller only the local policy changes; the configure step in
            // setupPlayerOn sends it on the next connection.
            mc?.let { controller.enqueueCommand("setCommands") { updateCommands(it) } }
        }
	}

	@ReactMethod
    override fun setMediaItem(map: ReadableMap) {
		val item = TrackItem.fromMap(map)
		// Unlike addMediaItem, conversion to a media item happens inside the queued command, when
		// it runs.
		controller.enqueueCommand("setMediaItem", immediate = true) {
            it.setMediaItem(item.toMediaItem(context))
            // prepare follows the replacement so the new item loads without a separate retry call.
            it.prepare()
        }
    }

	@ReactMethod
	override fun setMediaItems(
		data: ReadableArray,
		startIndex: Double,
	) {
        val items = readableArrayToMediaItems(data)
		controller.enqueueCommand("setMediaItems", immediate = true) {
			// Playback starts at startIndex (truncated) from position 0 ms.
			it.setMediaItems(items, startIndex.toInt(), 0L)
			it.prepare()
		}
	}

	@ReactMethod
    override fun setPlaybackSpeed(speed: Double) {
		controller.enqueueCommand("setPlaybackSpeed", immediate = true) { it.setPlaybackSpeed(speed.toFloat()) }
	}

	@ReactMethod
	override fun setRemoteHandlers(
		registration: String,
		commands: ReadableArray,
	) {
		if (invalidated) return
        // Null entries are dropped, and toSet collapses duplicates, so ["play", "play"] registers
        // one command.
        val set = (0 until commands.size()).mapNotNull { commands.getString(it) }.toSet()
		remoteCommands.reset(registration, set)
	}

	@ReactMethod
    override fun setRepeatMode(mode: String) {
        // An unknown mode string falls back to REPEAT_MODE_OFF, which turns repeat off instead of
        // failing.
        val playerMode = when (mode) {
            "one" -> Player.REPEAT_MODE_ONE
            "all" -> Player.REPEAT_MODE_ALL
            else -> Player.REPEAT_MODE_OFF
        }
        controller.enqueueCommand("setRepeatMode", immediate = true) { it.setRepeatMode(playerMode) }
    }

	@ReactMethod
	override fun setShuffleEnabled(enabled: Boolean) {
		controller.enqueueCommand("setShuffleEnabled", immediate = true) {
			it.setShuffleModeEnabled(enabled)
		}
	}

	@ReactMethod
    override fun setVolume(volume: Double) {
        controller.enqueueCommand("setVolume", immediate = true) {
            // Clamped to the player's range, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            it.setVolume(volume.toFloat().coerceIn(0f, 1f))
        }
    }

	@ReactMethod
    override fun setupPlayer(map: ReadableMap) {
		if (invalidated) return
		// Persist the setup options before connecting.
        PlayerUtils.saveSetupOptions(context, map)
        // The options are saved even if connection happens later, since runWhenReady decides when
        // setupPlayerOn runs.
        controller.runWhenReady { mc -> setupPlayerOn(mc) }
	}

    private fun setupPlayerOn(mc: MediaController?) {
        // Checked again because invalidate can run between setupPlayer and the moment runWhenReady
        // invokes this.
        if (invalidated) return
		legacyPolicy = LegacyPolicy()
		// A fresh session is built on each setup around the shared remoteCommands; its bundle
		// becomes the connection hints, updateCommands configures the new controller, and the
		// session is marked active on connect and released on disconnect.
		val session = TrackPlayerSession(context, remoteCommands)

		// Connect to the playback service through the controller manager.
        controller.connect(
            connector = { listener -> connector(session.toBundle(), listener) },
            configure = { updateCommands(it) },
			onConnected = { session.active = true },
            onDisconnected = { session.release() },
        )
    }

	@ReactMethod
	override fun skipToIndex(index: Double) {
		controller.enqueueCommand("skipToIndex", immediate = true) { mc ->
			val i = index.toInt()
			// An index outside the queue is ignored silently; a valid one seeks to that item's
			// start.
			if (i >= 0 && i < mc.mediaItemCount) mc.seekTo(i, 0L)
		}
	}

	@ReactMethod
	override fun skipToNext() {
        controller.enqueueCommand("skipToNext") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.seek_to_next", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
	}

	@ReactMethod
	override fun skipToPrevious() {
        controller.enqueueCommand("skipToPrevious") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.seek_to_previous", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
	}

	@ReactMethod
	override fun sleepAfterMediaItemAtIndex(index: Double) {
        controller.enqueueCommand("sleepAfterMediaItemAtIndex") { mc ->
			val args = android.os.Bundle().apply { putInt("index", index.toInt()) }
			// The index is truncated to Int and sent under "index".
			mc.sendCustomCommand(SessionCommand("trackplayer.sleep_after_media_item", android.os.Bundle.EMPTY), args)
		}
	}

	@ReactMethod
    override fun sleepAfterTime(seconds: Double, fadeOutSeconds: Double) {
        // Both durations are forwarded in seconds, unconverted.
        controller.enqueueCommand("sleepAfterTime") { mc ->
            val args = android.os.Bundle().apply {
                putDouble("seconds", seconds)
				putDouble("fadeOutSeconds", fadeOutSeconds)
			}
			mc.sendCustomCommand(SessionCommand("trackplayer.sleep_after_time", android.os.Bundle.EMPTY), args)
		}
	}

	@ReactMethod
	override fun stop() {
        controller.enqueueCommand("stop") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.stop", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
	}

	@ReactMethod
    override fun updateMetadata(
		index: Double,
		metadata: ReadableMap,
	) {
        // Only keys present in the map are changed, so a map with just "title" keeps the current
        // artist, album and artwork.
        controller.enqueueCommand("updateMetadata", immediate = true) { mc ->
            val i = index.toInt()
            // An index outside the queue leaves everything as it is.
            if (i >= 0 && i < mc.mediaItemCount) {
                val item = mc.getMediaItemAt(i)
                val builder = MediaMetadata.Builder().populate(item.mediaMetadata)
                if (metadata.hasKey("title")) builder.setTitle(metadata.getString("title"))
                if (metadata.hasKey("artist")) builder.setArtist(metadata.getString("artist"))
                if (metadata.hasKey("albumTitle")) builder.setAlbumTitle(metadata.getString("albumTitle"))
                if (metadata.hasKey("artworkUrl")) {
                    builder.setArtworkUri(metadata.getString("artworkUrl")?.let { Uri.parse(it) })
				}
                // buildUpon keeps the item's URI and other settings, so only the metadata changes.
                mc.replaceMediaItem(i, item.buildUpon().setMediaMetadata(builder.build()).build())
            }
        }
    }

	@ReactMethod
    override fun updateProgressSyncHeaders(headers: ReadableMap) {
        // Header values that read as null are skipped rather than stored.
        val map = mutableMapOf<String, String>()
        val keys = headers.keySetIterator()
        while (keys.hasNextKey()) {
            val key = keys.nextKey()
            headers.getString(key)?.let { map[key] = it }
        }
        PlayerConfig.update(context) { it.copy(progressSyncHttpHeaders = map) }
        // The command carries no arguments; the headers reach the service only through the
        // persisted config written above.
        controller.enqueueCommand("updateProgressSyncHeaders") { mc ->
            mc.sendCustomCommand(SessionCommand("trackplayer.update_progress_sync_headers", android.os.Bundle.EMPTY), android.os.Bundle.EMPTY)
        }
    }

}
