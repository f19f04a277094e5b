/*
 * Drives the MediaUtils and ReactNativeKookit modules through JsSide, using a test content
 * provider and Robolectric's text-to-speech shadow. Before each test, the provider is pointed at a
 * fresh temporary file and registered under its authority, so content URIs resolve to known bytes.
 * Speech calls cannot settle on their own. engineWorks is therefore passed as the waiting hook to
 * play the engine's part: once an engine exists, it completes file synthesis and reports
 * initialisation.
 */
package app.ftp

import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.quasatia.expo.SharedFileProvider
import expo.modules.kookit.ReactNativeKookitView
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** MediaUtils (content URIs, speech to a file) and the rest of ReactNativeKookit: speech, greeting, view. */
@RunWith(RobolectricTestRunner::class)
class MediaUtilsModuleTest {
    private lateinit var js: JsSide
    private val uri = "content://${SharedFileProvider.AUTHORITY}/books/7"
    private val cacheDir get() = RuntimeEnvironment.getApplication().cacheDir

    /** The engine reports its start and finishes each file, as Android's speech service does. */
    private val engineWorks = {
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let {
            // Arms the shadow so the next file synthesis reports success, then reports a
            // successful start.
            shadowOf(it).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
            shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        Unit
    }

    @Before
    fun startApp() {
        // The shared file holds 11 bytes, the size the copy reports later.
        SharedFileProvider.file = File.createTempFile("shared", ".txt").apply { writeText("shared text") }
        SharedFileProvider.displayName = "Notes.txt"
        Robolectric.setupContentProvider(SharedFileProvider::class.java, SharedFileProvider.AUTHORITY)
        js = JsSide()
    }

    @Test
    fun contentUriIsCopiedToTheCacheAndItsMetadataRead() {
        // With a null name, the copy takes the provider's display name.
        val copy = js.ok("MediaUtils", "copyUriToCache", uri, null) as Map<*, *>
        val path = File(cacheDir, "Notes.txt").absolutePath
        assertEquals(mapOf("localPath" to path, "fileName" to "Notes.txt", "mimeType" to "application/octet-stream", "size" to 11L), copy)
        assertEquals("shared text", File(path).readText())
        // The metadata comes back with a null size, even though the copy counted 11 bytes.
        assertEquals(mapOf("displayName" to "Notes.txt", "size" to null, "mimeType" to "application/octet-stream"), js.ok("MediaUtils", "getUriMetadata", uri))
    }

    @Test
    fun namesOutsideTheCacheDirAndOtherSchemesAreRejected() {
        // A name with .. would land outside the cache directory and . names the directory itself,
        // so both reject; a file URI rejects too, since only content URIs are copied.
        assertEquals("COPY_CONTENT_URI_ERROR", js.call("MediaUtils", "copyUriToCache", uri, "../escaped.txt").code)
        assertEquals("COPY_CONTENT_URI_ERROR", js.call("MediaUtils", "copyUriToCache", uri, ".").code)
        assertEquals("COPY_CONTENT_URI_ERROR", js.call("MediaUtils", "copyUriToCache", Uri.fromFile(SharedFileProvider.file).toString(), null).code)
        // The metadata call also rejects a file URI, with its own code.
        assertEquals("GET_CONTENT_URI_METADATA_ERROR", js.call("MediaUtils", "getUriMetadata", "file:///etc/hosts").code)
    }

    @Test
    fun speechIsSynthesisedToAFile() {
        val result = js.call("MediaUtils", "synthesizeSpeech", "Hello there", whileWaiting = engineWorks).value as Map<*, *>
        // The shadow engine's file holds the text it was given, so reading it back confirms what
        // was sent.
        assertEquals("Hello there", File(result["filePath"] as String).readText().trim())
        assertEquals(0.0, result["duration"])
    }

    @Test
    fun overlappingSpeechCallsBothSettle() {
        // Started directly through the holder, so the test can act while the first call is still
        // pending.
        val first = JsSide.Result()
        js.appContext.registry.getModuleHolder("MediaUtils")!!.call("synthesizeSpeech", listOf("First"), first)
        // The engine starts and is still writing the first file when the second call comes and is done at once.
        while (!first.settled && ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSynthesizeToFile } == null) {
            // Keeps reporting a successful start until the engine has begun the first file,
            // without finishing it.
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Kept so that the first utterance can be finished by hand after the second call.
        val firstFile = engine.lastSynthesizeToFile
        js.call("MediaUtils", "synthesizeSpeech", "Second", whileWaiting = engineWorks)
        // The utterance id is the file name without its tts_ prefix and .wav suffix, so tts_42.wav
        // gives 42; this finishes the first file.
        engine.utteranceProgressListener.onDone(firstFile.name.removePrefix("tts_").removeSuffix(".wav"))
        // Allows up to 100 rounds of 5 ms for the first promise to settle.
        repeat(100) { if (!first.settled) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
        // The first call resolves with its own file, not with the second call's.
        assertEquals(firstFile.absolutePath, (first.value as Map<*, *>?)?.get("filePath"))
    }

    @Test
    fun speechCallsMadeTogetherShareOneEngine() {
        val first = JsSide.Result()
        js.appContext.registry.getModuleHolder("MediaUtils")!!.call("synthesizeSpeech", listOf("First"), first)
        // Both calls ask for the engine before the main thread runs; only the last engine made is started.
        js.call("MediaUtils", "synthesizeSpeech", "Second", whileWaiting = { Thread.sleep(20); engineWorks() })
        repeat(100) { if (!first.settled) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
        // The first call must settle too, served by the engine the second call started.
        assertTrue(first.settled)
    }

    @Test
    fun speakTextWritesAFileWithItsEstimatedDuration() {
        // Marks French as available so that the fr-CA request can be accepted.
        ShadowTextToSpeech.addLanguageAvailability(Locale("fr"))
        val options = mapOf("text" to "one two three", "language" to "fr-CA", "rate" to 2.0)
        val result = js.call("ReactNativeKookit", "speakText", options, whileWaiting = engineWorks).value as Map<*, *>
        assertTrue(File(result["filePath"] as String).exists())
        // Three words at rate 2.0 are expected to give an estimate of 0.6.
        assertEquals(0.6, result["estimatedDuration"])
        // The tag fr-CA is applied as language fr with country CA.
        assertEquals(Locale("fr", "CA"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentLanguage)
    }

    @Test
    fun greetingAndViewLoadingItsUrl() {
        val holder = js.appContext.registry.getModuleHolder("ReactNativeKookit")!!
        // hello is a sync function, so callSync returns its value directly.
        assertEquals("Hello world! !\uD83D\uDC4B", holder.callSync("hello", emptyList()))
        val views = holder.definition.viewDefinition!!
        val view = views.createView(RuntimeEnvironment.getApplication(), js.appContext) as ReactNativeKookitView
        // Setting the url prop loads the address into the view's WebView, which the shadow
        // records.
        views.setProp(view, "url", "https://example.com/page")
        assertEquals("https://example.com/page", shadowOf(view.webView).lastLoadedUrl)
    }
}
