/*
 * Unit tests, with no server, for small SMB support classes: futures over a pending result, a
 * cancel wrapper, KDF parameters, NTLM authentication options and an event bus. The futures are
 * built on a PendingResult that the test delivers, or fails, by hand. This lets each waiting path
 * and each failing path be reached on cue.
 */
package app.futures

import app.exceptions.MappedException
import auth.AuthOptions
import com.hierynomus.ntlm.messages.WindowsVersion
import com.hierynomus.smbj.event.SMBEvent
import crypto.kdf.KdfParameters
import java.io.IOException
import java.util.Random
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import logging2.EventBus
import logging2.SessionEvent
import logging2.SizedEvent
import logging2.SmallEvent
import net.engio.mbassy.listener.Handler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SmbPiecesTest {
    @Test
    fun futureWaitsAndFailuresComeThroughTheMapper() {
        val result = PendingResult()
        val future = PendingResultFuture(result)
        // Nothing has been delivered yet, so a 10 ms wait times out; the mapper wraps an
        // ExecutionException around the TimeoutException.
        val timeout = assertThrows(MappedException::class.java) {
            FutureUtils.getWithTimeout(future, 10, TimeUnit.MILLISECONDS, MappedException.MAPPER)
        }
        assertTrue(timeout.cause is ExecutionException && timeout.cause!!.cause is TimeoutException)
        // A timed-out wait leaves the future open, so a later delivery still reaches it.
        assertFalse(future.isDone)
        result.deliver("tree")
        assertEquals("tree", FutureUtils.getOrThrow(future, MappedException.MAPPER))

        val failed = PendingResult().apply { deliverError(IOException("gone")) }
        val error = assertThrows(MappedException::class.java) {
            FutureUtils.getOrThrow(PendingResultFuture(failed), MappedException.MAPPER)
        }
        // The IOException sits two causes below the mapped exception.
        assertEquals("gone", error.cause!!.cause!!.message)
    }

    @Test
    fun cancelRunsTheCancellerOnceAndAFailedCancelLeavesItOpen() {
        var cancels = 0
        val future = CancellationAwareFuture(PendingResultFuture(PendingResult())) { cancels++ }
        // Only the first cancel succeeds and runs the canceller; the second returns false without
        // running it.
        assertTrue(future.cancel(true))
        assertFalse(future.cancel(true))
        assertEquals(1, cancels)
        assertTrue(future.isCancelled && future.isDone)

        val refused = CancellationAwareFuture(PendingResultFuture(PendingResult())) { throw IllegalStateException("busy") }
        // A canceller that throws comes out as a MappedException, and the future is not marked
        // cancelled.
        assertThrows(MappedException::class.java) { refused.cancel(false) }
        assertFalse(refused.isCancelled)
    }

    @Test
    fun kdfParametersCopyTheirInputAndNeedASeed() {
        val seed = byteArrayOf(1, 2, 3)
        val parameters = KdfParameters(seed, null, 16)
        // Changing the caller's array afterwards leaves the parameters unchanged, so the seed was
        // copied.
        seed[0] = 9
        assertArrayEquals(byteArrayOf(1, 2, 3), parameters.seed)
        // A null info becomes an empty array.
        assertEquals(0, parameters.info.size)
        val error = assertThrows(IllegalArgumentException::class.java) { KdfParameters(ByteArray(0), null, 16) }
        assertEquals("Missing Seed for KDF", error.message)
    }

    @Test
    fun authOptionsDefaultToWindows7WithUnicode() {
        // A seeded Random keeps the built options repeatable.
        val options = AuthOptions.newBuilder(Random(1)).build()
        assertEquals(WindowsVersion.NtlmRevisionCurrent.NTLMSSP_REVISION_W2K3, options.version.ntlmRevision)
        assertTrue(options.version.toString().contains("7600"))
        assertTrue(options.isUseUnicode)
        assertFalse(options.isUseSessionSecurity)
    }

    class Listener {
        val sessions = mutableListOf<Long>()

        @Handler
        fun on(event: SMBEvent) {
            // Every event published here is a SessionEvent, so the cast holds and its session id
            // is recorded.
            sessions += (event as SessionEvent).sessionId
        }
    }

    @Test
    fun eventBusPublishesEventsToSubscribedListeners() {
        val bus = EventBus()
        val listener = Listener()
        bus.subscribe(listener)
        bus.publish(SmallEvent(7))
        bus.publish(SizedEvent(8, 100))
        // Both events reach the handler by the time publish returns, in the order they were
        // published.
        assertEquals(listOf(7L, 8L), listener.sessions)
    }
}
