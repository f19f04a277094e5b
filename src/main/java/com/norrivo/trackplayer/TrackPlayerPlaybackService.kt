/*
 * onCreate loads the saved PlayerConfig, builds the optional disk cache and the data source chain,
 * creates the ExoPlayer and wraps it in RemotePlayer for the session. The module's controller
 * drives playback through custom actions handled in onCommand. Reconfiguration rereads the stored
 * config and reapplies it through applyConfig. Main-thread handler loops drive the sleep-timer
 * tick and progress posting, while preloads and HTTP posts run on a daemon thread pool. Browse
 * requests from cars and other browsers are answered from BrowseTreeStore's tree, and the player
 * listener keeps the position tracker, sleep timer and preloading in step with item changes.
 */
package com.norrivo.trackplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.CommandButton
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONObject
import trackplayer.models.LegacyPolicy
import trackplayer.models.PlaybackEvent
import trackplayer.models.PlayerCommand
import trackplayer.models.PlayerConfig
import trackplayer.models.RemoteCommandEvent
import trackplayer.models.RemoteHandling
import trackplayer.models.TaskRemovedBehavior
import trackplayer.models.WakeMode

/**
 * The playback service: owns the player and the media library session that the module's
 * MediaController and remote controllers (media buttons, cars, other browsers) connect to. Transport
 * from the module arrives as custom commands; transport from remote controllers goes through
 * [RemotePlayer], where the remote policy may hand it to JS. It also runs the sleep timer, the
 * preload cache, progress sync and the browse tree.
 */
@OptIn(UnstableApi::class)
class TrackPlayerPlaybackService : MediaLibraryService() {
  companion object {
    private const val ROOT_ID = "trackplayer_root"
    private const val CACHE_DIR = "trackplayer-cache"
    private const val AWAIT_PLAYER_COMMANDS = "com.norrivo.trackplayer.AWAIT_PLAYER_COMMANDS"
    private const val SLEEP_TIMER_KEY = "sleep_timer_state"

    /**
     * Static so that getCache and clearCache work without a service instance. Volatile so that a
     * cache set or released in onCreate or onDestroy is seen from other threads.
     */
    @Volatile private var cache: SimpleCache? = null

    /** The running service's cache; null while none runs or setup set no cache options. */
    @JvmStatic
    fun getCache(): Cache? = cache

    /** Drops every cached byte: from the running service's cache, else from disk. */
    @JvmStatic
    fun clearCache(context: Context) {
      // The local copy means the null check and the use refer to the same instance even if
      // onDestroy clears the field in between. A running cache removes its keys through itself so
      // that its own index stays in step. With no running cache, the directory is deleted
      // outright.
      val current = cache
      if (current != null) current.keys.forEach(current::removeResource)
      else File(context.cacheDir, CACHE_DIR).deleteRecursively()
    }
  }

  private val handler = Handler(Looper.getMainLooper())
  /**
   * Preloads and progress posts run here, never on the main thread. The cached pool adds threads
   * as jobs overlap, and its threads are daemons.
   */
  private val io = Executors.newCachedThreadPool { Thread(it, "trackplayer-io").apply { isDaemon = true } }
  /**
   * Keyed by uri. An entry exists only while its writer runs, which lets preload skip a uri
   * already in flight and lets cancel_preload find the writer to stop.
   */
  private val preloads = ConcurrentHashMap<String, CacheWriter>()
  private val positionTracker = MonotonicPositionTracker()
  private lateinit var player: ExoPlayer
  private lateinit var session: MediaLibrarySession
  private lateinit var sleepTimer: SleepTimer
  private lateinit var dataSourceFactory: DataSource.Factory
  /**
   * Replaced whenever update_commands or update_progress_sync_headers arrives; the remote commands
   * and both handler loops read the current value.
   */
  private var config = PlayerConfig()
  private var policy = LegacyPolicy()
  /**
   * owner and ownerInfo are set together when the module's controller connects, and cleared
   * together only when that same controller disconnects.
   */
  private var owner: TrackPlayerSession? = null
  private var ownerInfo: MediaSession.ControllerInfo? = null
  /**
   * Incremented before each attach, so every attach gets a value larger than any earlier one.
   */
  private var generation = 0L

  private val sleepTick = object : Runnable {
    override fun run() {
      sleepTimer.tick()
      // Reschedules itself every second only while the timer stays in time mode. Once tick leaves
      // that mode, the loop ends.
      if (sleepTimer.mode == "time") handler.postDelayed(this, 1_000L)
    }
  }

  private val progressSync = object : Runnable {
    override fun run() {
      // If a config reload removes the url, the loop ends here, because the return skips the
      // reschedule below.
      val url = config.progressSyncHttpUrl ?: return
      if (player.isPlaying) {
        val body = JSONObject()
          .put("mediaId", player.currentMediaItem?.mediaId)
          .put("position", positionTracker.getMonotonicPosition(player) / 1000.0)
          .put("duration", player.duration.takeIf { it != C.TIME_UNSET }?.let { it / 1000.0 })
          .toString()
        val headers = config.progressSyncHttpHeaders.orEmpty()
        // The body and headers are read on the main thread, so the pool thread touches no player
        // state.
        io.execute { postProgress(url, headers, body) }
      }
      // Rescheduled after every run, whether or not the player is playing. With an interval of 15
      // seconds, the next run comes 15000 ms later.
      handler.postDelayed(this, (config.progressSyncIntervalSeconds * 1000).toLong())
    }
  }

  private val playerListener = object : Player.Listener {
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
      // On an item change, the tracker and the sleep timer are updated, and then the items after
      // the new current one are preloaded.
      positionTracker.onMediaItemChanged(player)
      sleepTimer.onMediaItemChanged(player.currentMediaItemIndex)
      preloadAhead()
    }

    override fun onPlaybackStateChanged(playbackState: Int) = positionTracker.onPlaybackStateChanged(player)

    override fun onTimelineChanged(timeline: Timeline, reason: Int) = positionTracker.onTimelineChanged(player)
  }

  override fun onCreate() {
    super.onCreate()
    config = PlayerConfig().load(this)
    // A cache left by an earlier service in the same process is released first, because two
    // SimpleCache instances cannot hold the same directory at once.
    cache?.release()
    // Without cacheMaxSizeBytes there is no cache, so reads go straight upstream and preload does
    // nothing. With a size, the least recently used content is evicted once the total passes it.
    cache = config.cacheMaxSizeBytes?.let { SimpleCache(File(cacheDir, CACHE_DIR), LeastRecentlyUsedCacheEvictor(it)) }
    val upstream = HeaderInjectingDataSourceFactory(DefaultDataSource.Factory(this))
    // Reading through CacheDataSource serves cached bytes and stores fetched ones, so playback and
    // preloading share one store.
    dataSourceFactory = cache?.let { CacheDataSource.Factory().setCache(it).setUpstreamDataSourceFactory(upstream) } ?: upstream
    player = ExoPlayer.Builder(this)
      .setMediaSourceFactory(TrackingMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory)))
      .build()
    sleepTimer = SleepTimer(player).apply {
      setChangeListener { writeSleepTimerState() }
      // A time timer pauses by itself; the stop after an item is done here.
      setExpiryListener { _: Any? -> player.pause() }
    }
    player.addListener(playerListener)
    // The session exposes RemotePlayer instead of the ExoPlayer, so controllers' transport calls
    // pass the remote policy, while the service's own code calls player directly.
    session = MediaLibrarySession.Builder(this, RemotePlayer(player), callback).build()
    // Runs after the session exists, because applyConfig sets the session's custom layout.
    applyConfig()
    BrowseTreeStore.INSTANCE.setTreeListener { changes: Any? ->
      (changes as List<*>).forEach { (it as Pair<*, *>).let { (id, count) -> session.notifyChildrenChanged(id as String, count as Int, null) } }
    }
    ReactBootManager.INSTANCE.onAppStart(this)
  }

  override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession = session

  override fun onTaskRemoved(rootIntent: Intent?) {
    // With any other behavior, removing the task leaves playback and the service running.
    if (config.taskRemovedBehavior == TaskRemovedBehavior.STOP) {
      player.stop()
      player.clearMediaItems()
      stopSelf()
    }
  }

  override fun onDestroy() {
    // The handler loops and running preloads stop before the session and player are released, so
    // no tick or read reaches a released player.
    handler.removeCallbacks(sleepTick)
    handler.removeCallbacks(progressSync)
    preloads.values.forEach { it.cancel() }
    BrowseTreeStore.INSTANCE.setTreeListener(null)
    session.release()
    player.release()
    // Released after the player that reads from it. Clearing the static field makes getCache
    // return null and makes clearCache delete from disk.
    cache?.release()
    cache = null
    super.onDestroy()
  }

  private fun applyConfig() {
    // LOCAL holds a CPU wake lock during playback, NETWORK also holds a Wi-Fi lock, and NONE holds
    // neither.
    player.setWakeMode(
      when (config.wakeMode) {
        WakeMode.LOCAL -> C.WAKE_MODE_LOCAL
        WakeMode.NETWORK -> C.WAKE_MODE_NETWORK
        WakeMode.NONE -> C.WAKE_MODE_NONE
      }
    )
    player.setHandleAudioBecomingNoisy(config.handleAudioBecomingNoisy)
    player.setSkipSilenceEnabled(config.skipSilenceEnabled)
    // Any other content type, null included, is treated as music.
    val contentType = when (config.contentType) {
      "speech" -> C.AUDIO_CONTENT_TYPE_SPEECH
      "movie" -> C.AUDIO_CONTENT_TYPE_MOVIE
      else -> C.AUDIO_CONTENT_TYPE_MUSIC
    }
    // Exclusive playback takes audio focus; mixed playback leaves it to other apps.
    player.setAudioAttributes(AudioAttributes.Builder().setContentType(contentType).setUsage(C.USAGE_MEDIA).build(), config.audioMixing == "exclusive")
    val labels = MediaButtonLabels.fromContext(this)
    // Only commands listed in availableCommands get a button. button returns null for the rest and
    // listOfNotNull drops them, so with none configured the layout is empty.
    session.setCustomLayout(
      listOfNotNull(
        button(PlayerCommand.SKIP_BACKWARD, labels.skipBackward, Player.COMMAND_SEEK_BACK),
        button(PlayerCommand.PREVIOUS, labels.previous, Player.COMMAND_SEEK_TO_PREVIOUS),
        button(PlayerCommand.NEXT, labels.next, Player.COMMAND_SEEK_TO_NEXT),
        button(PlayerCommand.SKIP_FORWARD, labels.skipForward, Player.COMMAND_SEEK_FORWARD),
      )
    )
    // Cancelled before any new post, so repeated applyConfig calls never leave two sync loops
    // running.
    handler.removeCallbacks(progressSync)
    // The first post comes one interval after the config is applied. A missing url or an interval
    // of 0 leaves sync off.
    if (config.progressSyncHttpUrl != null && config.progressSyncIntervalSeconds > 0) {
      handler.postDelayed(progressSync, (config.progressSyncIntervalSeconds * 1000).toLong())
    }
  }

  private fun button(command: PlayerCommand, label: String, playerCommand: Int): CommandButton? =
    if (command in config.availableCommands) CommandButton.Builder().setDisplayName(label).setPlayerCommand(playerCommand).build() else null

  /**
   * Returns a SessionResult code. An unknown action reports not supported and a preload without a
   * uri reports a bad value; every other action reports success.
   */
  private fun onCommand(action: String, args: Bundle): Int {
    when (action) {
      "trackplayer.update_commands" -> {
        // Replaces the remote policy from the arguments, then rereads and reapplies the stored
        // config, so new capabilities, buttons and sync settings take effect at once.
        policy = LegacyPolicy.fromBundle(args)
        config = PlayerConfig().load(this)
        applyConfig()
      }
      "trackplayer.play" -> RefreshController.INSTANCE.handleBehavior(player, config.liveResumeBehavior, PlaybackRoute.LOCAL)
      "trackplayer.pause" -> player.pause()
      "trackplayer.stop" -> player.stop()
      "trackplayer.seek_to" -> seek(args.getLong("positionMs"))
      "trackplayer.seek_by" -> seek(player.currentPosition + (args.getDouble("offsetSeconds") * 1000).toLong())
      "trackplayer.seek_to_live_edge" -> RefreshController.INSTANCE.seekToLiveEdge(player, PlaybackRoute.LOCAL)
      "trackplayer.seek_to_next" -> player.seekToNext()
      "trackplayer.seek_to_previous" -> player.seekToPrevious()
      "trackplayer.preload" -> preload(args.getString("uri") ?: return SessionResult.RESULT_ERROR_BAD_VALUE)
      "trackplayer.cancel_preload" -> preloads.remove(args.getString("uri"))?.cancel()
      "trackplayer.sleep_after_time" -> {
        // Any earlier tick loop is cancelled first, so a restarted timer never runs two loops.
        handler.removeCallbacks(sleepTick)
        sleepTimer.startTimer(args.getDouble("seconds"), args.getDouble("fadeOutSeconds"))
        // The loop starts only if startTimer left the timer in time mode.
        if (sleepTimer.mode == "time") handler.postDelayed(sleepTick, 1_000L)
      }
      "trackplayer.sleep_after_media_item" -> sleepTimer.startAfterMediaItem(args.getInt("index"))
      "trackplayer.cancel_sleep_timer" -> {
        handler.removeCallbacks(sleepTick)
        sleepTimer.cancel()
      }
      "trackplayer.update_progress_sync_headers" -> config = PlayerConfig().load(this)
      // Commands run in the order they arrive, so every earlier player call is applied by now.
      AWAIT_PLAYER_COMMANDS -> Unit
      else -> return SessionResult.RESULT_ERROR_NOT_SUPPORTED
    }
    return SessionResult.RESULT_SUCCESS
  }

  private fun seek(positionMs: Long) {
    positionTracker.reset()
    // A target below zero starts at 0. A skip back of 15000 from 4000 gives -11000 and lands at 0.
    player.seekTo(maxOf(0L, positionMs))
  }

  private fun writeSleepTimerState() {
    val prefs = getSharedPreferences(TrackPlayerModule.PLAYER_PREFS_NAME, Context.MODE_PRIVATE).edit()
    val state = sleepTimer.toMap()
    // A null state removes the stored key, so no stale timer stays saved. apply writes in the
    // background.
    if (state == null) prefs.remove(SLEEP_TIMER_KEY) else prefs.putString(SLEEP_TIMER_KEY, JSONObject(state).toString())
    prefs.apply()
  }

  /** Reads uri into the cache in the background; HLS playlists are not one resource and are skipped. */
  private fun preload(uri: String) {
    // Without a cache the factory is only the upstream one, so preload returns without doing
    // anything.
    val factory = dataSourceFactory as? CacheDataSource.Factory ?: return
    // A uri that is already in flight is not started a second time.
    if (HlsUtil.isHlsUri(uri) || preloads.containsKey(uri)) return
    // The two nulls mean no shared temporary buffer and no progress listener.
    val writer = CacheWriter(factory.createDataSource(), DataSpec(Uri.parse(uri)), null, null)
    preloads[uri] = writer
    io.execute {
      try {
        // Blocks until the whole resource is stored or cancel stops it. A cancel surfaces as an
        // IOException and is logged below.
        writer.cache()
      } catch (e: IOException) {
        Log.w("TrackPlayer", "Preload of $uri stopped", e)
      } finally {
        // The two-argument remove drops only this writer, so a newer writer for the same uri,
        // started after a cancel, stays registered.
        preloads.remove(uri, writer)
      }
    }
  }

  /** Preloads the items that follow the current one, as many as the preload window says. */
  private fun preloadAhead() {
    val next = player.currentMediaItemIndex + 1
    // The window starts after the current item and stops at the end of the queue. At index 2, with
    // a window of 3 and 10 items, items 3, 4 and 5 are preloaded; at index 8 only item 9 is.
    for (index in next until minOf(next + config.preloadWindow, player.mediaItemCount)) {
      // Items without a local configuration have no uri and are skipped.
      player.getMediaItemAt(index).localConfiguration?.uri?.let { preload(it.toString()) }
    }
  }

  private fun postProgress(url: String, headers: Map<String, String>, body: String) {
    try {
      val connection = URL(url).openConnection() as HttpURLConnection
      connection.requestMethod = "POST"
      connection.doOutput = true
      connection.setRequestProperty("Content-Type", "application/json")
      headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
      connection.outputStream.use { it.write(body.toByteArray()) }
      // Reading responseCode sends the request and waits for the answer before the connection is
      // closed.
      connection.responseCode
      connection.disconnect()
    } catch (e: IOException) {
      // A failure is only logged, and the next run posts again with the newer position.
      Log.w("TrackPlayer", "Progress sync to $url failed", e)
    }
  }

  /**
   * A remote command runs natively, or goes to JS when the policy says so: to the JS that
   * registered for it, or, with no React runtime, to the backlog that a native boot delivers.
   * Commands outside the configured capabilities are ignored.
   */
  private fun remote(command: PlayerCommand, payload: Map<String, Any?>, native: () -> Unit) {
    // A command outside availableCommands does nothing, neither natively nor in JS.
    if (command !in config.availableCommands) return
    if (policy.resolveHandling(command) == RemoteHandling.NATIVE) return native()
    val queue = owner?.owner
    when {
      queue != null && queue.canRun(command.wireName) ->
        if (!queue.enqueue(command.wireName, PlaybackEvent(command.wireName, payload)) { native(); true }) native()
      // With no active React context, the command goes to EventBroker with a new random id and an
      // empty registration. There autoStartJs decides whether it waits for a boot or runs natively
      // at once.
      EventBroker.resolveContext(this) == null ->
        EventBroker.postEvent(this, RemoteCommandEvent(UUID.randomUUID().toString(), "", command.wireName, payload), null, native)
      else -> native()
    }
  }

  /** The player as remote controllers see it: transport passes the remote policy. */
  private inner class RemotePlayer(private val base: Player) : ForwardingPlayer(base) {
    override fun play() = remote(PlayerCommand.PLAY_PAUSE, mapOf("action" to "play")) {
      RefreshController.INSTANCE.handleBehavior(base, config.liveResumeBehavior, PlaybackRoute.LOCAL)
    }

    override fun pause() = remote(PlayerCommand.PLAY_PAUSE, mapOf("action" to "pause")) { base.pause() }

    override fun stop() = remote(PlayerCommand.STOP, emptyMap()) { base.stop() }

    override fun seekToNext() = remote(PlayerCommand.NEXT, emptyMap()) { base.seekToNext() }

    override fun seekToPrevious() = remote(PlayerCommand.PREVIOUS, emptyMap()) { base.seekToPrevious() }

    /**
     * JS receives the configured interval, while the native seek uses forwardIntervalMs.
     */
    override fun seekForward() = remote(PlayerCommand.SKIP_FORWARD, mapOf("interval" to config.forwardInterval)) {
      seek(base.currentPosition + config.forwardIntervalMs)
    }

    override fun seekBack() = remote(PlayerCommand.SKIP_BACKWARD, mapOf("interval" to config.backwardInterval)) {
      seek(base.currentPosition - config.backwardIntervalMs)
    }

    override fun seekTo(positionMs: Long) = remote(PlayerCommand.SEEK, mapOf("position" to positionMs / 1000.0)) { seek(positionMs) }

    /**
     * Controllers read the position through the tracker rather than straight from the player.
     */
    override fun getCurrentPosition(): Long = positionTracker.getMonotonicPosition(base)
  }

  private val callback = object : MediaLibrarySession.Callback {
    /** The module's controller names its TrackPlayerSession in the hints; its queue is attached. */
    override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
      // A controller without TrackPlayerSession hints is still accepted but does not become the
      // owner. A later owner connect replaces the earlier owner.
      TrackPlayerSession.fromBundle(controller.connectionHints)?.let { app ->
        app.owner?.attach(app, this@TrackPlayerPlaybackService, ++generation)
        owner = app
        ownerInfo = controller
      }
      return MediaSession.ConnectionResult.AcceptedResultBuilder(session).build()
    }

    override fun onDisconnected(session: MediaSession, controller: MediaSession.ControllerInfo) {
      // Only the controller that became owner clears it, so another controller disconnecting
      // leaves the owner's queue in place.
      if (controller === ownerInfo) {
        owner = null
        ownerInfo = null
      }
    }

    override fun onCustomCommand(
      session: MediaSession,
      controller: MediaSession.ControllerInfo,
      customCommand: SessionCommand,
      args: Bundle,
    ): ListenableFuture<SessionResult> = Futures.immediateFuture(SessionResult(onCommand(customCommand.customAction, args)))

    /** A browser that plays one item of the browse tree by id plays its playable siblings. */
    override fun onSetMediaItems(
      session: MediaSession,
      controller: MediaSession.ControllerInfo,
      mediaItems: List<MediaItem>,
      startIndex: Int,
      startPositionMs: Long,
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
      // Only a single item without a uri is looked up in the browse tree. Any other request, or an
      // id the tree does not hold, gets the default handling.
      val location = mediaItems.singleOrNull()?.takeIf { it.localConfiguration == null }
        ?.let { tree().findItemLocation(it.mediaId) }
        ?: return super.onSetMediaItems(session, controller, mediaItems, startIndex, startPositionMs)
      // location pairs the playable siblings with the index of the chosen item, which becomes the
      // start index; the requested start position is kept.
      val items = location.first.map { it.toMediaItem(this@TrackPlayerPlaybackService) }
      return Futures.immediateFuture(MediaSession.MediaItemsWithStartPosition(items, location.second, startPositionMs))
    }

    override fun onGetLibraryRoot(
      session: MediaLibrarySession,
      browser: MediaSession.ControllerInfo,
      params: LibraryParams?,
    ): ListenableFuture<LibraryResult<MediaItem>> {
      // ReactBootManager is told of every root request before the root is returned.
      ReactBootManager.INSTANCE.onLibraryRootRequested(this@TrackPlayerPlaybackService)
      return Futures.immediateFuture(LibraryResult.ofItem(folder(ROOT_ID, null), params))
    }

    override fun onGetItem(
      session: MediaLibrarySession,
      browser: MediaSession.ControllerInfo,
      mediaId: String,
    ): ListenableFuture<LibraryResult<MediaItem>> = Futures.immediateFuture(
      tree().findItem(mediaId)?.let { LibraryResult.ofItem(it.toMediaItem(this@TrackPlayerPlaybackService), null) }
        ?: LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
    )

    override fun onGetChildren(
      session: MediaLibrarySession,
      browser: MediaSession.ControllerInfo,
      parentId: String,
      page: Int,
      pageSize: Int,
      params: LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
      val tree = tree()
      // The root lists categories as folders. Any other id is looked up first as a category, then
      // as an item with children, and an unknown id yields a bad value.
      val children = if (parentId == ROOT_ID) tree.categories.map { folder(it.mediaId, it.title) }
      else (tree.findCategory(parentId)?.items ?: tree.findItem(parentId)?.children)
        ?.map { it.toMediaItem(this@TrackPlayerPlaybackService) }
      // Computed as a Long and capped, so page 3 of size 20 starts at 60 and a huge page cannot
      // overflow Int. An offset past the end gives an empty page.
      val first = (page.toLong() * pageSize).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
      return Futures.immediateFuture(
        children?.let { LibraryResult.ofItemList(it.drop(first).take(pageSize), params) }
          ?: LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
      )
    }
  }

  /**
   * Every browse call asks BrowseTreeStore for the tree.
   */
  private fun tree() = BrowseTreeStore.INSTANCE.loadTree(this)

  /**
   * Folders are browsable but not playable, so browsers open them rather than play them.
   */
  private fun folder(mediaId: String, title: String?): MediaItem =
    MediaItem.Builder()
      .setMediaId(mediaId)
      .setMediaMetadata(
        MediaMetadata.Builder()
          .setTitle(title)
          .setIsBrowsable(true)
          .setIsPlayable(false)
          .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)
          .build()
      )
      .build()
}
