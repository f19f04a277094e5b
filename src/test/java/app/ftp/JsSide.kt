/*
 * Boots the app's React host under Robolectric and reaches Expo's module registry through the
 * ExpoModulesCore bridge module. Every event any module sends is recorded together with its name.
 * call drives an async function by pumping the main looper until its promise settles. ok and
 * eventsNamed build on call and on the event record to give tests short forms.
 */
package app.ftp

import android.os.Looper
import com.facebook.react.ReactApplication
import expo.modules.ExpoModulesPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The JS side of the started app: calls Expo modules by their JS names and records their events. */
class JsSide {
    val appContext: AppContext
    /**
     * Events may be added from threads other than the test's, so a copy-on-write list lets tests
     * read the list while events arrive; bodies may be null.
     */
    val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>?>>()

    init {
        val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost
        host.start()
        val core = host.currentReactContext!!.getNativeModule("ExpoModulesCore") as ExpoModulesPackage.ExpoBridgeModule
        appContext = core.appContext
        appContext.addEventListener { _, name, body -> events.add(name to body) }
    }

    class Result : Promise {
        /**
         * Volatile because the promise may settle on another thread while call polls this flag.
         */
        @Volatile var settled = false
        var value: Any? = null
        var code: String? = null

        override fun resolve(value: Any?) {
            this.value = value
            settled = true
        }

        /**
         * Only the code is kept; the message and the cause are dropped.
         */
        override fun reject(code: String, message: String?, cause: Throwable?) {
            this.code = code
            settled = true
        }
    }

    /** Calls an async function and runs the main looper until its promise settles. */
    fun call(module: String, function: String, vararg args: Any?, whileWaiting: () -> Unit = {}): Result {
        val result = Result()
        appContext.registry.getModuleHolder(module)!!.call(function, args.toList(), result)
        val deadline = System.currentTimeMillis() + 30_000
        while (!result.settled) {
            // Fails the test after 30 seconds instead of letting it hang.
            check(System.currentTimeMillis() < deadline) { "$function did not settle" }
            // Runs before each idle, so a test can feed the callbacks the function is waiting on,
            // such as a speech engine's.
            whileWaiting()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result
    }

    /** Calls an async function that must resolve, and returns its value. */
    fun ok(module: String, function: String, vararg args: Any?): Any? =
        call(module, function, *args).also { assertNull("$function rejected", it.code) }.value

    fun eventsNamed(name: String) = events.filter { it.first == name }.map { it.second }
}
