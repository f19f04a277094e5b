/*
 * Tests cast framework pieces under Robolectric. Options must survive a Parcel round trip byte for
 * byte. The button factory must install the merged route selector, and only on the main thread. A
 * callback stub must pass on only sessions of the wanted class, and a provider wrapper must
 * present a SessionManager. bytes and read give each parcel test its before and after forms.
 */
package cast.framework

import android.os.Parcel
import android.os.Parcelable
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.dynamic.ObjectWrapper
import java.lang.reflect.Proxy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastFrameworkTest {
    private fun bytes(value: Parcelable): ByteArray =
        Parcel.obtain().run { value.writeToParcel(this, 0); marshall().also { recycle() } }

    private fun <T> read(creator: Parcelable.Creator<T>, write: Parcel.() -> Unit): T = Parcel.obtain().run {
        // Rewinds before reading, because writing leaves the position at the end.
        write(); setDataPosition(0)
        // The read must consume every byte written, so a reader that skips a field or reads too
        // far fails here.
        creator.createFromParcel(this).also { assertEquals(dataSize(), dataPosition()); recycle() }
    }

    @Test
    fun builtOptionsAreReadBackFromAParcel() {
        val options = CastOptions.Builder().setReceiverApplicationId("4F8B3483").setCastDiscoveryEnabled(true)
            .setReconnectEnabled(false).setScreenMirroringEnabled(false).setAnalyticsEnabled(true).build()
        val copy = read(CastOptions.CREATOR) { options.writeToParcel(this, 0) }
        assertEquals("4F8B3483", copy.receiverApplicationId)
        // Media status is on although the builder never set it, while cast status is off.
        assertTrue(copy.isDiscoveryEnabled && copy.isAnalyticsEnabled && copy.isMediaStatusEnabled)
        assertFalse(copy.isReconnectEnabled || copy.isScreenMirroringEnabled || copy.isCastStatusEnabled)
        // The default delta is the float 0.05 widened to a double, so it is compared with no
        // tolerance.
        assertEquals(0.05f.toDouble(), copy.volumeDelta, 0.0)
        assertNotNull(copy.connectionOptions)
        assertNotNull(copy.mediaOptions)
        // Every field, the nested launch, show and media options included, is written again as it was.
        assertArrayEquals(bytes(options), bytes(copy))

        val launch = LaunchOptions(true)
        assertArrayEquals(bytes(launch), bytes(read(LaunchOptions.CREATOR) { launch.writeToParcel(this, 0) }))
        // true makes these launch options differ from the default ones.
        assertFalse(bytes(launch).contentEquals(bytes(CastOptions.DEFAULT_LAUNCH_OPTIONS)))
    }

    @Test
    fun setupButtonPutsTheMergedSelectorOnTheButtonOnTheMainThreadOnly() {
        val context = RuntimeEnvironment.getApplication()
        val button = MediaRouteButton(context)
        CastButtonFactory.setupButton(context, button)
        val selector = CastContext.getSharedInstance(context).mergedSelector
        // The button gets the very selector that the shared context merged.
        assertSame(selector, button.routeSelector)
        assertEquals(listOf(CastContext.CATEGORY_CAST), selector.controlCategories)

        val other = MediaRouteButton(context)
        var error: Throwable? = null
        // A call off the main thread throws IllegalStateException and leaves the button without a
        // selector.
        Thread { error = runCatching { CastButtonFactory.setupButton(context, other) }.exceptionOrNull() }
            .apply { start(); join() }
        assertTrue(error is IllegalStateException)
        assertNull(other.routeSelector)
    }

    @Test
    fun typedCallbacksPassOnlySessionsOfTheWantedClass() {
        val calls = mutableListOf<Pair<String, Any?>>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SessionListener::class.java)) { _, method, args ->
            calls += method.name to args[0]; null
        } as SessionListener
        val stub = TypedCallbackStub(listener, CastSession::class.java)
        // Neither a wrapped string nor a wrapped null is a CastSession, so no call gets through.
        stub.onSessionStarted(ObjectWrapper.wrap("not a session"), "s1")
        stub.onSessionEnded(ObjectWrapper.wrap(null), 0)
        assertTrue(calls.isEmpty())

        val session = CastSession("s1")
        stub.onSessionStarted(session.wrapper, "s1")
        stub.onSessionSuspended(session.wrapper, 2)
        assertEquals(listOf("onSessionStarted" to session, "onSessionSuspended" to session), calls)
        // The stub hands out, inside an ObjectWrapper, the listener it wraps.
        assertSame(listener, ObjectWrapper.unwrap(stub.wrappedListener))
    }

    @Test
    fun providerWrapperPresentsTheSessionManager() {
        val manager = SessionManager()
        val provider: SessionProvider = ProviderWrapper(manager, null)
        // With no session started, the provider reports no connection and no session id.
        assertFalse(provider.isConnected)
        assertNull(provider.sessionId)

        val session = CastSession("s1")
        manager.startSession(session)
        assertTrue(provider.isConnected)
        assertEquals("s1", provider.sessionId)
        assertSame(session, ObjectWrapper.unwrap(provider.getSessionWrapper("s1")))
        // Only the current session's id gives a wrapper.
        assertNull(provider.getSessionWrapper("s2"))
    }
}
