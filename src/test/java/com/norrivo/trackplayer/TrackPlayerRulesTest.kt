/*
 * Tests the track player's building blocks directly, each against a real ExoPlayer, controller,
 * service or React context under Robolectric rather than through the module. The helpers build
 * playing ExoPlayers whose items carry an "isLive" extra, with any url beginning with "live"
 * marked as live. A media source factory can be passed in to count the sources the player creates.
 * Time-based rules are driven either by advancing the main looper or by a clock lambda that the
 * test moves by hand.
 */
package com.norrivo.trackplayer

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.session.MediaController
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import android.content.ComponentName
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.google.common.util.concurrent.SettableFuture
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import trackplayer.models.BrowseTree
import trackplayer.models.HeaderCache
import trackplayer.models.LegacyPolicy
import trackplayer.models.LiveResumeBehavior
import trackplayer.models.PlaybackEvent
import trackplayer.models.PlayerCommand
import trackplayer.models.PlayerConfig
import trackplayer.models.RemoteHandling
import trackplayer.models.TaskRemovedBehavior
import trackplayer.models.TrackItem

/** The rules that the track player's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class TrackPlayerRulesTest {
  private val app get() = RuntimeEnvironment.getApplication()

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  private fun js(vararg entries: Pair<String, Any?>) = JavaOnlyMap.from(mapOf(*entries))

  /**
   * The media id is the url and the live flag sits in the metadata extras, so two items built from
   * the same url and flag compare equal.
   */
  private fun item(url: String, live: Boolean = false) = MediaItem.Builder().setUri(url).setMediaId(url)
    .setMediaMetadata(MediaMetadata.Builder().setExtras(Bundle().apply { putBoolean("isLive", live) }).build()).build()

  /**
   * Items are marked live by url prefix; the player is prepared and playing from index 0 at
   * position 0.
   */
  private fun player(factory: MediaSource.Factory? = null, vararg urls: String) =
    ExoPlayer.Builder(app).setMediaSourceFactory(factory).build().apply {
      setMediaItems(urls.map { item(it, live = it.startsWith("live")) }, 0, 0)
      prepare()
      play()
    }

  @Test
  fun controllerManagerConfiguresFirstKeepsOrderAndAwaitsThePlayerAfterImmediateCommands() {
    val token = SessionToken(app, ComponentName(app, TrackPlayerPlaybackService::class.java))
    val ran = mutableListOf<String>()
    val failures = mutableListOf<String>()
    val configured = SettableFuture.create<SessionResult>()
    // Collects failure messages that the manager reports.
    val manager = ControllerManager { failures += it }
    manager.connect({ listener -> MediaController.Builder(app, token).setListener(listener).buildAsync() }, { configured }, { ran += "connected" }, { ran += "disconnected" })
    manager.enqueueCommand("a") { ran += "a" }
    manager.enqueueCommand("b", immediate = true) { ran += "b" }
    manager.enqueueCommand("c") { ran += "c" }
    idle()
    assertEquals(emptyList<String>(), ran)
    // No controller is exposed before configuration succeeds.
    assertNull(manager.getController())
    configured.set(SessionResult(SessionResult.RESULT_SUCCESS))
    assertEquals(listOf("a", "b"), ran) // "c" waits for the player's round trip
    idle()
    assertEquals(listOf("a", "b", "c", "connected"), ran)
    var count: Int? = -1
    // callAndWait blocks its calling thread until the main looper runs the block. The test
    // therefore spins the looper while the reader is alive; the empty player reports 0 items.
    val reader = Thread { count = manager.callAndWait { it?.mediaItemCount } }.apply { start() }
    while (reader.isAlive) { idle(); Thread.sleep(5) }
    assertEquals(0, count)

    // After disconnect, the "disconnected" callback runs once and later commands are dropped.
    manager.disconnect()
    manager.enqueueCommand("d") { ran += "d" }
    idle()
    assertEquals(listOf("a", "b", "c", "connected", "disconnected"), ran)

    // A configuration result of -6 counts as a failure. Its message names the result, and the
    // command queued behind it never runs.
    manager.connect({ listener -> MediaController.Builder(app, token).setListener(listener).buildAsync() }, { SettableFuture.create<SessionResult>().apply { set(SessionResult(-6)) } }, {}, {})
    manager.enqueueCommand("e") { ran += "e" }
    idle()
    assertEquals(listOf("Controller configuration failed: Session result: -6"), failures)
    assertFalse(ran.contains("e"))
  }

  @Test
  fun pendingActionQueueHonoursRegistrationDeadlinesTheLimitAndNativeDefaults() {
    val host = (app as ReactApplication).reactHost
    host.start()
    val context = host.currentReactContext as ReactApplicationContext
    val offers = mutableListOf<ReadableMap>()
    context.addDeviceEventListener { name, data -> if (name == "remote-command") offers += data as ReadableMap }
    var now = 0L
    var ran = 0
    // The queue reads time from now, so deadlines are tested by moving now forward.
    val queue = PendingActionQueue(context) { now }
    val service = Robolectric.buildService(TrackPlayerPlaybackService::class.java).create().get()
    val session = TrackPlayerSession(context, queue).apply { active = true }
    queue.attach(session, service, 1)
    // Only "next" is claimed by registration "r"; any other command is refused at enqueue.
    queue.reset("r", setOf("next"))
    fun offer(command: String = "next") = queue.enqueue(command, PlaybackEvent(command, null)) { ran++; true }
    fun lastId() = offers.last().getString("id")!!

    assertFalse(offer("stop"))
    assertTrue(offer())
    // An acknowledgement from a different registration is rejected.
    assertFalse(queue.acknowledge(lastId(), "other", true))
    // Five seconds later the entry has passed its deadline.
    now += 5_000
    assertFalse(queue.acknowledge(lastId(), "r", true)) // expired: dropped, never run
    idle()
    assertEquals(0, ran)

    offer()
    // Declining runs the native default.
    assertFalse(queue.acknowledge(lastId(), "r", false)) // declined: the native default runs
    idle()
    assertEquals(1, ran)
    offer()
    assertTrue(queue.acknowledge(lastId(), "r", true))
    // The second release of the same id finds nothing, so ran grows by one, not two.
    queue.release(lastId()) { it() }
    queue.release(lastId()) { it() }
    assertEquals(2, ran)

    // 32 pending entries fill the queue, and the 33rd runs natively at once (ran 3). The reset
    // then runs the 32 unfinished entries, giving 35.
    repeat(32) { offer() }
    assertEquals(2, ran)
    offer() // past 32 pending the command runs natively at once
    assertEquals(3, ran)
    queue.reset("r2", setOf("next")) // unfinished entries run natively
    idle()
    assertEquals(35, ran)

    // With no owner attached, nothing can be offered.
    queue.detach(session)
    assertFalse(offer())
    queue.attach(session, service, 2) // not newer than the detached owner
    assertFalse(offer())
    // A new session with a higher third argument, 3, becomes the owner and offers again.
    queue.attach(TrackPlayerSession(context, queue).apply { active = true }, service, 3)
    assertTrue(offer())
  }

  @Test
  fun sleepTimerFadesWithinItsLengthAndStopsOnlyWhenLeavingTheTargetItem() {
    val player = player(null, "a", "b", "c").apply { volume = 0.8f }
    val timer = SleepTimer(player)
    val expired = mutableListOf<Any?>()
    timer.setExpiryListener { mode: Any? -> expired += mode }
    // Each tick counts one second. The 30 s fade is cut to the timer's 2 s, so after the first
    // tick the 0.8 volume is halved to 0.4. The second tick expires the timer, restores 0.8,
    // pauses playback and clears the mode.
    timer.startTimer(2.0, 30.0) // the fade is cut to the timer's 2 s
    timer.tick()
    assertEquals(0.4f, player.volume, 1e-6f)
    timer.tick()
    assertEquals(listOf<Any?>("time"), expired)
    assertEquals(0.8f, player.volume, 0f)
    assertFalse(player.isPlaying)
    assertNull(timer.mode)
    player.play()
    // A zero-length timer expires at once.
    timer.startTimer(0.0, 0.0)
    assertEquals(listOf<Any?>("time", "time"), expired)
    assertFalse(player.isPlaying)

    // Fires only when playback leaves index 1 after having been on it. Arriving at 2 or staying on
    // 1 does not fire.
    timer.startAfterMediaItem(1)
    assertEquals(mapOf("type" to "mediaItem", "index" to 1), timer.toMap())
    assertFalse(timer.onMediaItemChanged(2)) // passing by the target from elsewhere
    assertFalse(timer.onMediaItemChanged(1))
    assertFalse(timer.onMediaItemChanged(1))
    assertTrue(timer.onMediaItemChanged(0))
    assertEquals(listOf<Any?>("time", "time", "mediaItem"), expired)
    assertNull(timer.toMap())
  }

  @Test
  fun playerConfigAndLegacyPolicyReadSaveAndRoundTrip() {
    val config = PlayerConfig.fromReadableMap(js(
      "liveResumeBehavior" to "live-edge",
      "android" to mapOf("taskRemovedBehavior" to "stop", "notification" to mapOf("channelId" to "c")),
      "cache" to mapOf("preloading" to mapOf("window" to 2)),
      "progressSync" to mapOf("intervalSeconds" to 5, "http" to mapOf("headers" to mapOf("A" to "1", "B" to null))),
    ))
    assertEquals(LiveResumeBehavior.LIVE_EDGE, config.liveResumeBehavior)
    assertEquals(TaskRemovedBehavior.STOP, config.taskRemovedBehavior)
    // With no cache size given, the default is 500 MiB. A header with a null value is dropped.
    assertEquals(listOf("c", 500L * 1024 * 1024, 2, 5.0, mapOf("A" to "1")),
      listOf(config.notificationChannelId, config.cacheMaxSizeBytes, config.preloadWindow, config.progressSyncIntervalSeconds, config.progressSyncHttpHeaders))
    // Unknown capabilities are dropped, a forward interval of 0 falls back to 15 s, and 10 becomes
    // 10 000 ms. Null capabilities keep the previous list.
    val commands = config.updateFromMap(js("capabilities" to listOf("next", "bogus"), "forwardInterval" to 0, "backwardInterval" to 10))
    assertEquals(listOf(PlayerCommand.NEXT), commands.availableCommands)
    assertEquals(listOf(15_000L, 10_000L), listOf(commands.forwardIntervalMs, commands.backwardIntervalMs))
    assertEquals(listOf(PlayerCommand.NEXT), commands.updateFromMap(js("capabilities" to null)).availableCommands)
    commands.save(app)
    assertEquals(commands, PlayerConfig().load(app))
    val prefs = app.getSharedPreferences("TrackPlayerPrefs", 0)
    // A stored entry that still has remoteControlHandling loads its contentType, and is saved back
    // without that key.
    prefs.edit().putString("player_config", """{"contentType":"speech","remoteControlHandling":"js"}""").commit()
    assertEquals("speech", PlayerConfig().load(app).contentType)
    assertFalse(prefs.getString("player_config", "")!!.contains("remoteControlHandling"))

    // Under "hybrid", the per-command "js" for next resolves to JS, while "hybrid" for stop and
    // the unlisted play-pause resolve to NATIVE.
    val policy = LegacyPolicy().fromReadableMap(js("handling" to "hybrid", "perCommandHandling" to mapOf("next" to "js", "stop" to "hybrid")))
    assertEquals(listOf(RemoteHandling.JS, RemoteHandling.NATIVE, RemoteHandling.NATIVE),
      listOf(PlayerCommand.NEXT, PlayerCommand.STOP, PlayerCommand.PLAY_PAUSE).map(policy::resolveHandling))
    assertEquals(policy, LegacyPolicy.fromBundle(policy.toBundle()))
    // An empty map changes nothing.
    assertEquals(policy, policy.fromReadableMap(js()))
    // "js" replaces only the default handling. Stop, set to hybrid per command, then resolves to
    // JS.
    val js = policy.fromReadableMap(js("handling" to "js"))
    assertEquals(LegacyPolicy(RemoteHandling.JS, policy.perCommandHandling), js)
    assertEquals(RemoteHandling.JS, js.resolveHandling(PlayerCommand.STOP))
  }

  @Test
  fun browseTreeParsesLooksUpAndDiffs() {
    // Dropped from the tree: the category with no items and the entry without a mediaId. Kept: the
    // folder holding children. Extras values become JSON elements, so a string prints quoted,
    // while toMediaItem stores the plain string.
    val tree = BrowseTree.parseTree(JavaOnlyArray.from(listOf(
      mapOf("mediaId" to "c1", "title" to "One", "items" to listOf(
        mapOf("mediaId" to "folder", "children" to listOf(mapOf("mediaId" to "deep", "url" to "u3"))),
        mapOf("mediaId" to "a", "url" to "u1", "albumTitle" to "Al", "artworkUrl" to "art", "extras" to mapOf("k" to "v")),
        mapOf("title" to "no id"),
        mapOf("mediaId" to "b", "url" to "u2"),
      )),
      mapOf("mediaId" to "c2", "items" to emptyList<Any>()),
    )))
    assertEquals(listOf("c1"), tree.categories.map { it.mediaId })
    assertEquals(listOf("folder", "a", "b"), tree.findCategory("c1")!!.items.map { it.mediaId })
    val a = tree.findItem("a")!!
    assertEquals(listOf("Al", "art", "\"v\""), listOf(a.albumTitle, a.artworkUrl, a.extras!!["k"].toString()))
    assertEquals("v", a.toMediaItem().mediaMetadata.extras!!.getString("k"))
    assertEquals("u3", tree.findItem("deep")!!.url)
    assertNull(tree.findItem("nope"))
    // findItemLocation returns the sibling list and the item's index within it, including for
    // nested children.
    assertEquals(listOf("a", "b") to 1, tree.findItemLocation("b")!!.let { (items, i) -> items.map { it.mediaId } to i })
    assertEquals(listOf("deep") to 0, tree.findItemLocation("deep")!!.let { (items, i) -> items.map { it.mediaId } to i })

    val renamed = tree.copy(categories = tree.categories.map { category ->
      category.copy(items = category.items.map { if (it.mediaId == "folder") it.copy(children = listOf(it.children!![0].copy(title = "Deep"))) else it })
    })
    // diff lists each parent whose children changed, with that parent's child count in the tree
    // passed in; against an empty tree, the root is listed too, at 0.
    assertEquals(listOf("folder" to 1), tree.diff(renamed, "root"))
    assertEquals(listOf("root" to 0, "c1" to 0, "folder" to 0), tree.diff(BrowseTree(), "root"))
  }

  @Test
  fun browseTreeTakesANullDurationAndLiveFlag() {
    val tree = BrowseTree.parseTree(JavaOnlyArray.from(listOf(
      mapOf("mediaId" to "c1", "title" to "One", "items" to listOf(mapOf("mediaId" to "a", "url" to "u1", "duration" to null, "isLive" to null))),
    )))
    // Null duration and null isLive are accepted and stay null.
    assertEquals(listOf(null, null), tree.findItem("a")!!.let { listOf(it.duration, it.isLive) })
  }

  @Test
  fun trackItemReadsEveryUrlFormAndKeepsItsHeaders() {
    fun url(value: Any?) = TrackItem.fromMap(js("url" to value)).url
    // The url may be a string or a map holding "uri"; a number or a missing key gives null.
    assertEquals(listOf("s", "u", null, null), listOf(url("s"), url(mapOf("uri" to "u")), url(5), TrackItem.fromMap(js()).url))
    val track = TrackItem.fromMap(js("url" to "https://x.test/a.mp3", "headers" to mapOf("H" to "v"), "duration" to 2.5, "isLive" to true))
    // toMediaItem stores the headers in HeaderCache keyed by url, adds a live configuration, and
    // turns 2.5 s into 2500 ms. Reading the item back fills mediaId with the url.
    val item = track.toMediaItem(app)
    assertEquals(mapOf("H" to "v"), HeaderCache.getHeaders("https://x.test/a.mp3"))
    assertTrue(item.liveConfiguration != MediaItem.LiveConfiguration.UNSET)
    assertEquals(2500L, item.mediaMetadata.durationMs)
    assertEquals(track.copy(mediaId = "https://x.test/a.mp3"), TrackItem.fromMediaItem(item))
    assertEquals("song", TrackItem.resolveUrl(app, "song"))
  }

  @Test
  fun refreshControllerResumesLiveStreamsAtTheLiveEdgeOnce() {
    // Counts the media sources the player builds; the two items give 2 at prepare.
    val created = mutableListOf<MediaItem>()
    val base = DefaultMediaSourceFactory(null as DataSource.Factory?)
    val player = player(TrackingMediaSourceFactory { created += it; base.createMediaSource(it) }, "live:a", "b")
    player.seekTo(50_000)
    player.pause()
    // POSITION resumes in place at 50 000 ms with no new source. LIVE_EDGE rebuilds the live item
    // as a third source and starts from 0.
    RefreshController.INSTANCE.handleBehavior(player, LiveResumeBehavior.POSITION, PlaybackRoute.LOCAL)
    assertEquals(listOf(true, 50_000L, 2), listOf(player.isPlaying, player.currentPosition, created.size))
    player.pause()
    RefreshController.INSTANCE.handleBehavior(player, LiveResumeBehavior.LIVE_EDGE, PlaybackRoute.LOCAL)
    assertEquals(listOf(true, 0L, 3), listOf(player.isPlaying, player.currentPosition, created.size))
    assertEquals(item("live:a", live = true), player.currentMediaItem)
    assertTrue(RefreshController.INSTANCE.seekToLiveEdge(player, PlaybackRoute.LOCAL)) // still refreshing
    assertEquals(3, created.size)
    player.stop() // ends the refresh
    // After stop, seeking to the live edge builds a fourth source. On the non-live item it returns
    // false.
    assertTrue(RefreshController.INSTANCE.seekToLiveEdge(player, PlaybackRoute.LOCAL))
    assertEquals(4, created.size)
    player.seekTo(1, 0)
    assertFalse(RefreshController.INSTANCE.seekToLiveEdge(player, PlaybackRoute.LOCAL))
  }

  @Test
  fun monotonicPositionHoldsWhilePlayingAndFollowsThePlayerOtherwise() {
    val player = player(null, "a")
    // While playing, the tracker never reports less than its floor. After a 5 s advance, a seek
    // back to 4 s still reads 5 000; two seconds later the player's 6 000 passes the floor.
    val tracker = MonotonicPositionTracker()
    advance(5_000)
    assertEquals(5_000L, tracker.getMonotonicPosition(player))
    player.seekTo(4_000)
    assertEquals(5_000L, tracker.getMonotonicPosition(player))
    advance(2_000)
    assertEquals(6_000L, tracker.getMonotonicPosition(player))
    player.seekTo(1_000)
    // Once the floor is re-seeded, and while paused, the tracker follows the player directly.
    tracker.onMediaItemChanged(player) // player events re-seed the floor
    assertEquals(1_000L, tracker.getMonotonicPosition(player))
    player.pause()
    player.seekTo(500)
    assertEquals(500L, tracker.getMonotonicPosition(player))
  }

  @Test
  fun headerInjectionMergesCachedHeadersOverTheRequest() {
    var seen: DataSpec? = null
    val upstream = object : DataSource {
      override fun addTransferListener(transferListener: TransferListener) = Unit
      override fun open(dataSpec: DataSpec): Long = 7L.also { seen = dataSpec }
      override fun read(buffer: ByteArray, offset: Int, length: Int) = -1
      override fun getUri(): Uri? = seen?.uri
      override fun getResponseHeaders(): Map<String, List<String>> = emptyMap()
      override fun close() = Unit
    }
    // Cached headers for the url override request headers with the same name, and both sides'
    // other headers are kept.
    val source = HeaderInjectingDataSourceFactory { upstream }.createDataSource()
    HeaderCache.put("https://h.test/a", mapOf("A" to "cached", "B" to "b"))
    source.open(DataSpec(Uri.parse("https://h.test/a")).buildUpon().setHttpRequestHeaders(mapOf("A" to "orig", "C" to "c")).build())
    assertEquals(mapOf("A" to "cached", "C" to "c", "B" to "b"), seen!!.httpRequestHeaders)
    val plain = DataSpec(Uri.parse("https://h.test/other"))
    // A url with no cached headers passes its DataSpec through as the same instance.
    source.open(plain)
    assertSame(plain, seen)
  }
}
