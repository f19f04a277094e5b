/*
 * Tests image loading for markdown spans, and the shared BitmapLoader and BitmapCache, against a
 * local HTTP server. Each test starts a new server on a system-chosen loopback port. It answers
 * paths ending .png with a 400×100 PNG and anything else with text, and counts requests so tests
 * can prove loads are shared and cached. Callbacks run on the main looper, which waitFor drains
 * between polls.
 */
package com.swmansion.enriched.markdown

import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Looper
import android.text.Spanned
import app.cache.BitmapCache
import app.cache.BitmapLoader
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import spans.ImageSpan

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadingTest {
  private val requests = AtomicInteger()
  private lateinit var server: HttpServer

  private fun png(width: Int, height: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

  @Before
  fun startServer() {
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      requests.incrementAndGet()
      val body = if (exchange.requestURI.path.endsWith(".png")) png(400, 100) else "not an image".toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  @After
  fun stopServer() = server.stop(0)

  private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

  /**
   * Up to 250 rounds of run queued main-looper tasks, check the condition, sleep 20 ms; it fails
   * after roughly five seconds.
   */
  private fun waitFor(done: () -> Boolean) {
    repeat(250) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      Thread.sleep(20)
    }
    fail("timed out")
  }

  @Test
  fun markdownImageLoadsOverHttpOnceAndTakesItsAspectRatio() {
    val source = url("/wide.png")
    val view = MarkdownHost().create<EnrichedTextView>("EnrichedMarkdownText", 3, "markdown" to "![a]($source)\n\nText ![b]($source)")
    val spans = (view.text as Spanned).let { it.getSpans(0, it.length, ImageSpan::class.java).sortedBy { s -> it.getSpanStart(s) } }
    // The picture reaches the span on the main thread, after the loader has cached it.
    waitFor { spans[0].getSize(Paint(), null, 0, 0, null) == 800 }
    assertEquals(1, requests.get())
    assertEquals(20, spans[1].getSize(Paint(), null, 0, 0, null))
  }

  @Test
  fun loadsShareOneRequestAndFailuresCallBackWithNull() {
    val context = RuntimeEnvironment.getApplication()
    val source = url("/shared.png")
    val results = mutableListOf<Any?>()
    // Two loads of one URL made before either completes share a request and get the same Bitmap.
    BitmapLoader.instance.load(context, source) { results += it }
    BitmapLoader.instance.load(context, source) { results += it }
    waitFor { results.size == 2 }
    assertEquals(1, requests.get())
    assertSame(results[0], results[1])
    // A hit calls back at once, from the cache.
    BitmapLoader.instance.load(context, source) { results += it }
    assertEquals(3, results.size)
    assertEquals(1, requests.get())
    // /broken returns undecodable text, so the callback gets null, recorded as "none".
    BitmapLoader.instance.load(context, url("/broken")) { results += it ?: "none" }
    waitFor { results.size == 4 }
    assertEquals("none", results[3])
  }

  @Test
  fun decodingSubsamplesByPowersOfTwoToTheScreenWidth() {
    val context = RuntimeEnvironment.getApplication()
    val screen = context.resources.displayMetrics.widthPixels
    // The sample size is the largest power of two that keeps the decoded width at least the screen
    // width. screen*12+5 over 8 is about 1.5 screens, while over 16 is too narrow, so with a 320
    // px screen 3845 px decodes to 480.
    val file = File.createTempFile("wide", ".png").apply { writeBytes(png(screen * 12 + 5, 10)) }
    assertEquals((screen * 12 + 5) / 8, BitmapLoader.instance.decodeFile(context, file.path)!!.width)
    file.writeBytes(png(screen, 10))
    assertEquals(screen, BitmapLoader.instance.decodeFile(context, file.path)!!.width)
  }

  @Test
  fun sizedCacheKeysHoldUrlSizeAndRadius() {
    // Sized keys combine URL, width, height and radius: another radius misses, and the plain URL
    // lookup does not see the sized entry.
    val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    BitmapCache.instance.putSized("k.png", 100, 50, 8, bitmap)
    assertSame(bitmap, BitmapCache.instance.getSized("k.png", 100, 50, 8))
    assertNull(BitmapCache.instance.getSized("k.png", 100, 50, 4))
    assertNull(BitmapCache.instance.get("k.png"))
  }
}
