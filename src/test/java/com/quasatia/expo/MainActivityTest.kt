/*
 * Checks MainActivity's startup, shared-file import, back handling and volume key interception
 * under Robolectric. Before each test a fresh temp file holding "book contents" is registered
 * through SharedFileProvider, under a display name with characters the import must replace. Each
 * test launches its own activity with setup(), so onCreate's intent handling has already run when
 * an assertion reads the intent. Any provider field a test changes must therefore be set before
 * launching.
 */
package com.quasatia.expo

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.webkit.WebView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var source: File

    @Before
    fun shareFile() {
        source = File.createTempFile("shared", ".bin").apply { writeText("book contents") }
        SharedFileProvider.file = source
        SharedFileProvider.displayName = "My: Book?.epub"
        Robolectric.setupContentProvider(SharedFileProvider::class.java, SharedFileProvider.AUTHORITY)
    }

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    private fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)).setup()

    /**
     * Folder under the application's cache directory where imported copies are expected.
     */
    private val tempDir get() = File(RuntimeEnvironment.getApplication().cacheDir, "temp")

    /**
     * Shadow that only records the value passed to WebView.setWebContentsDebuggingEnabled; enabled
     * stays null until that is called.
     */
    @Implements(WebView::class)
    class WebViewDebugging {
        companion object {
            var enabled: Boolean? = null

            @JvmStatic
            @Implementation
            fun setWebContentsDebuggingEnabled(value: Boolean) {
                enabled = value
            }
        }
    }

    @Test
    @Config(shadows = [WebViewDebugging::class])
    fun appStartsAndActivityResumes() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        // A release (not debuggable) build leaves WebView debugging off.
        assertEquals(false, WebViewDebugging.enabled)
        val controller = launch()
        assertTrue(controller.get().isResumed())
        // The activity's delegate started the application's React host with the packages.
        val reactContext = (app as ReactApplication).reactHost.currentReactContext
        assertNotNull(reactContext!!.getNativeModule("ExpoModulesCore"))
    }

    @Test
    fun viewIntentAtLaunchIsCopiedToCacheUnderSanitisedName() {
        val activity = launch(view("content://${SharedFileProvider.AUTHORITY}/books/42")).get()
        // In "My: Book?.epub" the ':' and '?' each become '_' while the space is kept.
        val copy = File(tempDir, "My_ Book_.epub")
        assertEquals("book contents", copy.readText())
        assertEquals(Uri.fromFile(copy), activity.intent.data)
    }

    @Test
    fun nameFallsBackToTheLastPathSegment() {
        // Without a display name the cursor has no _display_name column, so the name comes from
        // the URI. The segment decodes to a/b%c.epub, yet only c.epub is expected to remain.
        SharedFileProvider.displayName = null
        val activity = launch(view("content://${SharedFileProvider.AUTHORITY}/docs/a%2Fb%25c.epub")).get()
        assertEquals(Uri.fromFile(File(tempDir, "c.epub")), activity.intent.data)
    }

    @Test
    fun blankNameBecomesImportedFile() {
        // A whitespace-only name does not fall back to the segment "x"; the copy gets a generated
        // name beginning imported_file_.
        SharedFileProvider.displayName = "   "
        val data = launch(view("content://${SharedFileProvider.AUTHORITY}/x")).get().intent.data!!
        assertTrue(data.lastPathSegment!!.startsWith("imported_file_"))
        assertEquals("book contents", File(data.path!!).readText())
    }

    @Test
    fun otherSchemesActionsAndMissingDataAreLeftUntouched() {
        // Only VIEW intents with a content URI are imported. A file URI, a SEND intent and a VIEW
        // without data keep their data, and the temp folder stays absent or empty.
        val fileUri = Uri.parse("file:///sdcard/book.epub")
        assertEquals(fileUri, launch(Intent(Intent.ACTION_VIEW, fileUri)).get().intent.data)
        val contentUri = Uri.parse("content://${SharedFileProvider.AUTHORITY}/x")
        assertEquals(contentUri, launch(Intent(Intent.ACTION_SEND, contentUri)).get().intent.data)
        assertNull(launch(Intent(Intent.ACTION_VIEW)).get().intent.data)
        assertFalse(tempDir.exists() && tempDir.list()!!.isNotEmpty())
    }

    @Test
    fun viewIntentWhileRunningIsCopiedToo() {
        val controller = launch()
        // Collects the url field of every device event named url.
        val urls = mutableListOf<String?>()
        (RuntimeEnvironment.getApplication() as ReactApplication).reactHost.currentReactContext!!
            .addDeviceEventListener { name, data -> if (name == "url") urls.add((data as ReadableMap).getString("url")) }
        val intent = view("content://${SharedFileProvider.AUTHORITY}/books/7")
        // The running activity is expected to rewrite the data on this same Intent object, which
        // is why intent rather than activity.intent is checked.
        controller.newIntent(intent)
        val copy = Uri.fromFile(File(tempDir, "My_ Book_.epub"))
        assertEquals(copy, intent.data)
        // JS is handed the copied file, not the content URI.
        assertEquals(listOf(copy.toString()), urls)
    }

    @Test
    fun backMovesTaskToBackUpToApi30AndFinishesAfter() {
        val activity = launch().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val older = launch().get()
        // SDK_INT is static, so it is forced to 30 only around the call and restored to 35 in
        // finally, even if the call throws. At 30 the activity stays unfinished, while at the
        // default level it finishes.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            older.onBackPressed()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertFalse(older.isFinishing)
    }

    @Test
    fun volumeKeysAreReportedOnlyWhileInterceptionIsOn() {
        val activity = launch().get()
        val events = mutableListOf<Map<String, Any?>>()
        activity.setKeyEventListener { events.add(it) }
        val volumeDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)

        // Interception starts off, so the listener sees nothing. Once it is on, a volume key is
        // consumed and reported as one map, while A is not consumed and adds no event.
        activity.dispatchKeyEvent(volumeDown)
        assertTrue(events.isEmpty())

        activity.setKeyInterceptEnabled(true)
        assertTrue(activity.dispatchKeyEvent(volumeDown))
        assertEquals(mapOf("key" to "volumeDown", "action" to "down", "repeatCount" to 0), events.single())
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertEquals(1, events.size)
    }
}
