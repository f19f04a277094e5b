/*
 * Drives the TrackPlayer native module end to end under Robolectric. start boots the app's React
 * host, records every device event, and fetches the module by name. Each test then calls the
 * module's JS-facing methods and runs the main looper, so queued controller commands, timers and
 * replies complete before the state is read back. Network work goes to one local HttpServer per
 * test, which is stopped after each test. Remote controllers and browsers connect to
 * TrackPlayerPlaybackService through a SessionToken and act as outside clients.
 */
package com.norrivo.trackplayer

import android.content.ComponentName
import android.os.Looper
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.common.util.concurrent.Futures
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import trackplayer.models.PlayerCommand
import trackplayer.models.PlayerConfig
import trackplayer.models.WakeMode

/** One test a job, through the "TrackPlayer" module as the app's React host creates it. */
@RunWith(RobolectricTestRunner::class)
class TrackPlayerModuleTest {
  /**
   * A getter, so every access resolves the application of the test that is currently running.
   */
  private val app get() = RuntimeEnvironment.getApplication()
  private val host get() = (app as ReactApplication).reactHost
  /**
   * Every event the React context emits, in order, as name and payload. Tests read last() for the
   * most recent one.
   */
  private val events = mutableListOf<Pair<String, Any?>>()
  private var server: HttpServer? = null

  private fun start(): TrackPlayerModule {
    host.start()
    val context = host.currentReactContext!!
    // The listener is added before any module call, so events emitted during setup are captured
    // too.
    context.addDeviceEventListener { name, data -> events += name to data }
    return context.getNativeModule("TrackPlayer") as TrackPlayerModule
  }

  /**
   * idle runs only tasks already due. idleFor also moves the looper clock forward, which fires the
   * delayed tasks that timers post.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  private fun js(vararg entries: Pair<String, Any?>) = JavaOnlyMap.from(mapOf(*entries))

  /**
   * Returns the module itself, so setup can be chained from start().
   */
  private fun TrackPlayerModule.ready(vararg options: Pair<String, Any?>) = apply {
    setupPlayer(js(*options))
    idle()
  }

  private fun TrackPlayerModule.queue(vararg urls: String) {
    // Each url becomes a track with a duration of 100. The start index is passed as a Double,
    // matching how JS numbers arrive.
    setMediaItems(JavaOnlyArray.from(urls.map { mapOf("url" to it, "duration" to 100) }), 0.0)
    idle()
  }

  private fun TrackPlayerModule.urls() = getQueue().toArrayList().map { (it as Map<*, *>)["url"] }

  private fun position(module: TrackPlayerModule) = module.getProgress().getDouble("position")

  /**
   * Polls for up to five seconds, sleeping 10 ms and draining the main looper on each pass. This
   * lets results from background threads be posted back; a condition that is never met fails with
   * "timed out".
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5_000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "timed out" }
      Thread.sleep(10)
      idle()
    }
  }

  /**
   * The first call starts one server on a loopback port picked by the system (port 0), and later
   * calls only add a path. The exchange is closed after the handler returns, so a handler that
   * blocks keeps its response open.
   */
  private fun serve(path: String, handler: (HttpExchange) -> Unit): String {
    val started = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { it.start(); server = it }
    started.createContext(path) { exchange -> handler(exchange); exchange.close() }
    return "http://127.0.0.1:${started.address.port}$path"
  }

  /**
   * The controller's future completes only once the looper has run the connection, so idle must
   * come before get.
   */
  private fun remoteController(): MediaController {
    val token = SessionToken(app, ComponentName(app, TrackPlayerPlaybackService::class.java))
    val future = MediaController.Builder(app, token).buildAsync()
    idle()
    return future.get()
  }

  @After
  fun stopServer() {
    server?.stop(0)
  }

  @Test
  fun setupSavesOptionsConnectsAndReportsAFailedConnection() {
    val module = start().ready(
      "contentType" to "speech",
      "android" to mapOf("wakeMode" to "network", "autoStartJs" to true),
      "cache" to mapOf("maxSizeBytes" to 1000),
    )
    // A fresh PlayerConfig reads what setupPlayer persisted: "network" becomes WakeMode.NETWORK
    // and the integer 1000 becomes a Long.
    val saved = PlayerConfig().load(app)
    assertEquals("speech", saved.contentType)
    assertEquals(WakeMode.NETWORK, saved.wakeMode)
    assertTrue(saved.autoStartJs)
    assertEquals(1000L, saved.cacheMaxSizeBytes)
    module.queue("https://media.test/a.mp3")
    assertEquals(listOf("https://media.test/a.mp3"), module.urls())

    // The connector's future fails at once. After idle, the last event reports the failure, and
    // its message ends with the cause's text.
    val unreachable = TrackPlayerModule(host.currentReactContext as com.facebook.react.bridge.ReactApplicationContext) { _, _ ->
      Futures.immediateFailedFuture(IllegalStateException("no service"))
    }
    unreachable.setupPlayer(js())
    idle()
    val (name, message) = events.last()
    assertEquals("controller-connection-failed", name)
    assertTrue((message as String).startsWith("Controller connection failed") && message.endsWith("no service"))
  }

  @Test
  fun queueIsEditedAndRead() {
    val module = start().ready()
    // The null entry is skipped, and a url may be a string or a map holding "uri". Start index 1.0
    // makes "b" active.
    module.setMediaItems(
      JavaOnlyArray.from(listOf(js("url" to "a"), null, js("url" to js("uri" to "b"), "title" to "B"), js("url" to "c"))),
      1.0,
    )
    idle()
    assertEquals(listOf("a", "b", "c"), module.urls())
    assertEquals(1.0, module.getActiveMediaItemIndex())
    assertEquals("B", module.getActiveMediaItem()!!.getString("title"))
    module.addMediaItem(js("url" to "d"))
    module.insertMediaItem(0.0, js("url" to "e"))
    module.addMediaItems(JavaOnlyArray.from(listOf(js("url" to "f"))))
    module.insertMediaItems(1.0, JavaOnlyArray.from(listOf(js("url" to "g"), js("url" to "h"))))
    idle()
    // Trace: adding d gives a b c d, inserting e at 0 gives e a b c d, adding f appends it, and
    // inserting g and h at 1 gives e g h a b c d f.
    assertEquals(listOf("e", "g", "h", "a", "b", "c", "d", "f"), module.urls())
    module.moveMediaItem(0.0, 7.0)
    module.removeMediaItem(0.0)
    module.removeMediaItems(0.0, 2.0)
    module.replaceMediaItem(0.0, js("url" to "x", "title" to "X", "artist" to "Y"))
    // A null artist clears that field, while title and albumTitle are set.
    module.updateMetadata(0.0, js("title" to "T", "artist" to null, "albumTitle" to "L"))
    idle()
    // Trace: moving 0 to 7 gives g h a b c d f e, removing 0 gives h a b c d f e, removing the
    // range 0 to 2 gives b c d f e, and replacing 0 gives x c d f e.
    assertEquals(listOf("x", "c", "d", "f", "e"), module.urls())
    val first = module.getQueue().getMap(0)
    assertEquals(listOf("T", null, "L"), listOf(first.getString("title"), first.getString("artist"), first.getString("albumTitle")))
    assertEquals(0.0, module.getActiveMediaItemIndex()) // "b" was current, and "x" took its place
    module.clear()
    idle()
    assertEquals(0, module.getQueue().size())
    // With the queue empty, the active index and the active item both read as null.
    assertNull(module.getActiveMediaItemIndex())
    assertNull(module.getActiveMediaItem())
  }

  @Test
  fun aTracksExtrasComeBackUnchangedBesideItsOwnDuration() {
    val module = start().ready()
    val extras = mapOf("episode" to 7.0, "tags" to listOf("a", "b"), "duration" to "long")
    // The "duration" key inside extras must not override the track's own duration of 60. The
    // extras map comes back exactly as given.
    module.setMediaItems(JavaOnlyArray.from(listOf(js("url" to "https://127.0.0.1/a.mp3", "title" to "Aurora", "duration" to 60, "extras" to extras))), 0.0)
    idle()
    val track = module.getQueue().getMap(0)
    assertEquals(extras, track.getMap("extras")!!.toHashMap())
    assertEquals(60.0, track.getDouble("duration"), 0.0)
  }

  @Test
  fun transportAndStateReads() {
    val module = start().ready()
    module.queue("a", "b", "c")
    assertEquals("ready", module.getPlaybackState())
    module.play()
    module.seekTo(12.3456)
    module.seekBy(5.0)
    idle()
    assertTrue(module.isPlaying())
    // The position is held in whole milliseconds with the fraction dropped: 12.3456 s becomes 12
    // 345 ms, and 5 s more gives 17.345.
    assertEquals(17.345, position(module), 1e-9)
    idleFor(2)
    // Two seconds of looper time at normal speed moves the position to 19.345.
    assertEquals(19.345, position(module), 1e-9)
    assertEquals(100.0, module.getProgress().getDouble("duration"), 0.0)
    module.setPlaybackSpeed(1.5)
    module.setVolume(1.5)
    module.setRepeatMode("all")
    module.setShuffleEnabled(true)
    module.skipToNext()
    idle()
    // Speed 1.5 is kept as is, volume 1.5 is held at 1.0, and skipToNext moves from index 0 to 1.
    assertEquals(listOf(1.5, 1.0, "all", true, 1.0), listOf(module.getPlaybackSpeed(), module.getVolume(), module.getRepeatMode(), module.isShuffleEnabled(), module.getActiveMediaItemIndex()))
    // A negative volume is held at 0 and an unknown repeat mode reads back as "off". Below,
    // skipToIndex(9) lies beyond the three-item queue and leaves index 2 in place.
    module.setVolume(-0.2)
    module.setRepeatMode("sideways")
    module.skipToPrevious()
    idle()
    assertEquals(0.0, module.getActiveMediaItemIndex())
    module.skipToIndex(2.0)
    module.skipToIndex(9.0)
    idle()
    assertEquals(listOf(0.0, "off", 2.0), listOf(module.getVolume(), module.getRepeatMode(), module.getActiveMediaItemIndex()))
    module.pause()
    idle()
    assertFalse(module.isPlaying())
    module.stop()
    idle()
    assertEquals("idle", module.getPlaybackState())
    // After stop, retry and seekToLiveEdge bring the player back to "ready".
    module.retry()
    module.seekToLiveEdge()
    idle()
    assertEquals("ready", module.getPlaybackState())
  }

  @Test
  fun sleepTimerFadesStopsAfterAnItemAndCancels() {
    val module = start().ready()
    module.queue("a", "b", "c")
    module.play()
    // A 10 s timer with a 4 s fade. After 7 s, one second of the fade has passed, so the volume is
    // 1 − 1/4 = 0.75. At 10 s, playback stops, the timer clears and the volume returns to 1.
    module.sleepAfterTime(10.0, 4.0)
    idle()
    assertEquals(mapOf("type" to "time", "remainingSeconds" to 10.0, "fadeOutSeconds" to 4.0), module.getSleepTimer()!!.toHashMap())
    idleFor(7)
    assertEquals(0.75, module.getVolume(), 1e-6)
    idleFor(3)
    assertFalse(module.isPlaying())
    assertNull(module.getSleepTimer())
    assertEquals(1.0, module.getVolume(), 0.0)

    // This mode fires when playback leaves index 1, so skipToNext from that item pauses playback.
    module.sleepAfterMediaItemAtIndex(1.0)
    module.skipToIndex(1.0)
    module.play()
    idle()
    assertEquals(mapOf("type" to "mediaItem", "index" to 1.0), module.getSleepTimer()!!.toHashMap())
    module.skipToNext()
    idle()
    assertFalse(module.isPlaying())
    assertNull(module.getSleepTimer())

    module.sleepAfterTime(60.0, 0.0)
    module.cancelSleepTimer()
    idle()
    assertNull(module.getSleepTimer())
  }

  @Test
  fun preloadFillsTheCacheWithTheTrackHeadersAndCancelsAndClears() {
    val module = start().ready("cache" to mapOf("maxSizeBytes" to 10_000_000))
    val file = File.createTempFile("track", ".mp3").apply { writeBytes(ByteArray(300_000) { it.toByte() }) }
    val released = CountDownLatch(1)
    val tokens = LinkedBlockingQueue<String>()
    // The handler records the request's X-Token, sends 100 of 1000 bytes, and then blocks until
    // released. This keeps the preload partly written while it is cancelled.
    val slow = serve("/slow.mp3") { exchange ->
      tokens += exchange.requestHeaders.getFirst("X-Token")
      exchange.sendResponseHeaders(200, 1000)
      exchange.responseBody.write(ByteArray(100)); exchange.responseBody.flush()
      released.await(5, TimeUnit.SECONDS)
      exchange.responseBody.write(ByteArray(900))
    }
    // The headers attached to the queued track are the ones the preload request carries, as the
    // polled token shows.
    module.setMediaItems(JavaOnlyArray.from(listOf(mapOf("url" to slow, "duration" to 10, "headers" to mapOf("X-Token" to "t1")))), 0.0)
    module.preload(js("url" to slow), 0.0)
    idle()
    assertEquals("t1", tokens.poll(5, TimeUnit.SECONDS))
    // 100 of 1000 bytes of a 10-second track reads as 1.0 cached.
    waitFor { module.getProgress().getDouble("cached") == 1.0 }
    module.cancelPreload(js("url" to slow))
    idle()
    // The handler is released only after the cancel, so the writer's next read sees that it was
    // stopped.
    released.countDown()
    // A cancelled writer stops at its next read; one left running reads to the end and logs nothing.
    waitFor { ShadowLog.getLogsForTag("TrackPlayer").any { it.msg == "Preload of $slow stopped" } }

    // All 300 000 bytes of a local 200-second file cache, which reads as 200.0; clearCache brings
    // it back to 0.
    module.setMediaItems(JavaOnlyArray.from(listOf(mapOf("url" to file.toURI().toString(), "duration" to 200))), 0.0)
    module.preload(js("url" to file.toURI().toString()), 0.0)
    waitFor { module.getProgress().getDouble("cached") == 200.0 }
    module.clearCache()
    waitFor { module.getProgress().getDouble("cached") == 0.0 }
  }

  @Test
  fun remoteCommandsFollowCapabilitiesAndGoToJsOrTheirNativeDefault() {
    val module = start().ready()
    // Capabilities limit which remote commands are honoured. forwardInterval 30 sets the
    // seek-forward step, and "js" sends the commands to JS first.
    module.setCommands(js("capabilities" to listOf("playPause", "next", "skipForward"), "forwardInterval" to 30, "handling" to "js"))
    module.queue("a", "b", "c")
    // Registration "r1" claims only "next"; every other command takes its native action.
    module.setRemoteHandlers("r1", JavaOnlyArray.from(listOf("next", "next")))
    idle()
    assertEquals(listOf(PlayerCommand.PLAY_PAUSE, PlayerCommand.NEXT, PlayerCommand.SKIP_FORWARD), PlayerConfig().load(app).availableCommands)
    val remote = remoteController()
    // Only the capabilities with custom buttons appear in the remote's layout.
    assertEquals(listOf("Next", "Skip forward"), remote.customLayout.map { it.displayName.toString() })

    // The remote's next arrives as a "remote-command" event for "r1", and the index stays at 0
    // until JS answers.
    remote.seekToNext()
    idle()
    val offered = events.last().second as ReadableMap
    assertEquals(listOf("remote-command", "r1", "next"), listOf(events.last().first, offered.getString("registration"), offered.getString("command")))
    assertEquals(0, remote.currentMediaItemIndex)
    val id = offered.getString("id")!!
    // Accepting returns true; performRemoteDefault then runs the native skip to index 1.
    assertTrue(module.acceptRemoteCommand(id, "r1", true))
    module.performRemoteDefault(id)
    idle()
    assertEquals(1, remote.currentMediaItemIndex)

    remote.seekToNext()
    idle()
    val declined = (events.last().second as ReadableMap).getString("id")!!
    // Declining returns false, and the native default runs without any further call, reaching
    // index 2.
    assertFalse(module.acceptRemoteCommand(declined, "r1", false))
    idle()
    assertEquals(2, remote.currentMediaItemIndex)

    remote.seekToPrevious() // not a capability: ignored
    remote.play() // no JS handler registered: native
    remote.seekForward()
    idle()
    assertEquals(2, remote.currentMediaItemIndex)
    assertTrue(module.isPlaying())
    // A 30 s seek forward from the start of the item puts the position at 30.
    assertEquals(30.0, position(module), 0.0)

    remote.seekToNext()
    idle()
    val consumed = (events.last().second as ReadableMap).getString("id")!!
    module.acceptRemoteCommand(consumed, "r1", true)
    // Once the command is consumed, performRemoteDefault does nothing, so the index stays at 2.
    module.consumeRemoteCommand(consumed)
    module.performRemoteDefault(consumed)
    idle()
    assertEquals(2, remote.currentMediaItemIndex)
  }

  @Test
  fun browseTreeIsSavedAndServedToBrowsers() {
    val module = start().ready()
    val revision = module.getBrowseTreeInfo().getDouble("revision")
    val token = SessionToken(app, ComponentName(app, TrackPlayerPlaybackService::class.java))
    val changed = mutableListOf<Pair<String, Int>>()
    // Records each children-changed notice as the parent id and its item count.
    val browserFuture = MediaBrowser.Builder(app, token).setListener(object : MediaBrowser.Listener {
      override fun onChildrenChanged(browser: MediaBrowser, parentId: String, itemCount: Int, params: androidx.media3.session.MediaLibraryService.LibraryParams?) {
        changed += parentId to itemCount
      }
    }).buildAsync()
    idle()
    val browser = browserFuture.get()
    module.setBrowseTree(
      JavaOnlyArray.from(listOf(
        mapOf("mediaId" to "music", "title" to "Music", "items" to listOf(
          mapOf("mediaId" to "album", "title" to "Album", "children" to listOf(
            mapOf("mediaId" to "t1", "url" to "https://media.test/1.mp3"),
            mapOf("mediaId" to "t2", "url" to "https://media.test/2.mp3", "title" to "Two"),
          )),
        )),
      ))
    )
    // Saving the tree tells browsers that the root now has one child, and raises the revision by
    // exactly one.
    waitFor { changed.contains("trackplayer_root" to 1) }
    assertEquals(revision + 1, module.getBrowseTreeInfo().getDouble("revision"), 0.0)
    assertFalse(module.getBrowseTreeInfo().getBoolean("isEmpty"))

    // Each browser future resolves only after idle runs the session's reply.
    val root = browser.getLibraryRoot(null).also { idle() }.get().value!!
    assertEquals("trackplayer_root", root.mediaId)
    val categories = browser.getChildren(root.mediaId, 0, 10, null).also { idle() }.get().value!!
    assertEquals(listOf("music"), categories.map { it.mediaId })
    val albums = browser.getChildren("music", 0, 10, null).also { idle() }.get().value!!
    assertEquals(true, albums.single().mediaMetadata.isBrowsable)
    // Page 1 with a page size of 1 returns only the second track, "Two".
    val tracks = browser.getChildren("album", 1, 1, null).also { idle() }.get().value!!
    assertEquals("Two", tracks.single().mediaMetadata.title.toString())

    // Choosing "t2" from the browser loads its whole sibling list into the queue and starts at
    // that track's index.
    browser.setMediaItem(androidx.media3.common.MediaItem.Builder().setMediaId("t2").build())
    idle()
    assertEquals(listOf("https://media.test/1.mp3", "https://media.test/2.mp3"), module.urls())
    assertEquals(1.0, module.getActiveMediaItemIndex())
  }

  @Test
  fun progressSyncSendsTheUpdatedHeadersAndDestroyInvalidateStopTheModule() {
    val posts = LinkedBlockingQueue<String>()
    // Records the Authorization header of each post and answers 204 with no body.
    val url = serve("/progress") { exchange ->
      posts += exchange.requestHeaders.getFirst("Authorization")
      exchange.sendResponseHeaders(204, -1)
    }
    val module = start().ready("progressSync" to mapOf("intervalSeconds" to 1, "http" to mapOf("url" to url, "headers" to mapOf("Authorization" to "a"))))
    module.queue("a")
    module.play()
    // With a one-second interval, one second of playback sends a post carrying header "a".
    idleFor(1)
    assertEquals("a", posts.poll(5, TimeUnit.SECONDS))
    module.updateProgressSyncHeaders(js("Authorization" to "b"))
    idle()
    // One more interval passes before the clear, so a post built with the old header is discarded
    // and the next post must carry "b".
    idleFor(1)
    posts.clear()
    idleFor(1)
    assertEquals("b", posts.poll(5, TimeUnit.SECONDS))

    module.destroy()
    idle()
    // destroy leaves the player idle with an empty queue. After invalidate, setupPlayer does not
    // bring it back to life.
    assertEquals(listOf("idle", 0), listOf(module.getPlaybackState(), module.getQueue().size()))
    module.invalidate()
    module.setupPlayer(js())
    idle()
    assertEquals("idle", module.getPlaybackState())
  }

  @Test
  fun remoteCommandWithoutRuntimeBootsReactAndRunsAsHeadlessTask() {
    // autoStartJs lets a remote command boot the React runtime when none is running.
    val module = start().ready("android" to mapOf("autoStartJs" to true))
    module.setCommands(js("capabilities" to listOf("next"), "handling" to "js"))
    module.queue("a", "b", "c")
    val remote = remoteController()
    host.destroy("test", null)
    idle()
    assertNull(host.currentReactContext)

    remote.seekToNext()
    // Runs main-looper tasks one at a time until the boot produces a context. An empty looper
    // before that point fails with "no boot".
    while (host.currentReactContext == null) {
      check(!shadowOf(Looper.getMainLooper()).isIdle) { "no boot" }
      shadowOf(Looper.getMainLooper()).runOneTask()
    }
    val tasks = mutableListOf<ReadableMap>()
    // Subscribed after the boot, so it catches the headless-task event whose id is completed
    // below.
    host.currentReactContext!!.addDeviceEventListener { _, data -> tasks += data as ReadableMap }
    idle()
    val booted = host.currentReactContext!!.getNativeModule("TrackPlayer") as TrackPlayerModule
    // Completing the task leaves the item at index 0 even after six seconds, so the command's
    // native default never ran.
    booted.completeHeadlessTask(tasks.single().getString("id")!!)
    idleFor(6)
    assertEquals(0, remote.currentMediaItemIndex)
    // The boot's outcome comes from the booter's own thread: wait until it has posted it.
    waitFor { Thread.getAllStackTraces().keys.filter { it.name == "rntp-react-runtime-boot" }.all { it.state == Thread.State.WAITING } }
    idle()

    host.destroy("test", null)
    idle()
    // This time no one completes the task: a context still appears, and after six seconds the
    // native default has moved to index 1.
    remote.seekToNext()
    idle()
    assertNotNull(host.currentReactContext)
    idleFor(6)
    assertEquals(1, remote.currentMediaItemIndex)
  }
}
