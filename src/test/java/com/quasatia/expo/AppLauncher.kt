/*
 * Boots the app under Robolectric and prints each stage. It can also deliver a VIEW intent whose
 * content URI SharedFileProvider serves. The provider's companion fields are filled before
 * setupContentProvider registers it, because its query and openFile read them on every call. Once
 * setup() brings MainActivity to resumed, it reports whether the React host has a context. If the
 * intent data now has the file scheme, it also prints the copied file's size.
 */
package com.quasatia.expo

import android.content.Intent
import android.net.Uri
import com.facebook.react.ReactApplication
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as Android does: the application from the manifest, then MainActivity, with a
 * VIEW intent for the file given as -Dlaunch.file (served as another app's content:// URI).
 * Run: mvn -q test -Dtest=AppLauncher [-Dlaunch.file=path]
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // An unset or empty launch.file gives a null intent, so the activity starts without one.
        val intent = System.getProperty("launch.file")?.takeIf { it.isNotEmpty() }?.let { path ->
            SharedFileProvider.file = File(path)
            SharedFileProvider.displayName = File(path).name
            Robolectric.setupContentProvider(SharedFileProvider::class.java, SharedFileProvider.AUTHORITY)
            Intent(Intent.ACTION_VIEW, Uri.parse("content://${SharedFileProvider.AUTHORITY}/shared/${Uri.encode(File(path).name)}"))
                .also { println("VIEW intent: ${it.data}") }
        }
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        val activity = controller.setup().get()
        println("activity: ${activity.javaClass.name}, resumed: ${activity.isResumed}")
        val reactContext = (app as ReactApplication).reactHost.currentReactContext
        println("React host started: ${reactContext != null}")
        activity.intent.data?.let { data ->
            println("intent data now: $data")
            if (data.scheme == "file") println("copied: ${File(data.path!!).length()} bytes")
        }
    }
}
