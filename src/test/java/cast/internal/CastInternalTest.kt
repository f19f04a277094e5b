/*
 * Tests the cast Binder proxies and stubs under Robolectric by pairing each proxy with an
 * in-process Binder that records what arrives. Remote checks the interface token and hands each
 * transaction to a lambda, which decodes the arguments in the order the proxy wrote them. send
 * writes raw one-way transactions, so the listener and callback stubs can be driven from the
 * calling side. The stubs record each dispatched call as a line of text or a number, so each test
 * compares a whole ordered sequence. The last two tests drive pending-request failures and the
 * sequence callback's status request through a BaseMediaChannel subclass and a
 * RemoteMediaController.
 */
package cast.internal

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import cast.ApplicationInfo
import cast.ChannelInfo
import cast.ChannelOptions
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.internal.cast.Codecs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * These descriptors must equal the tokens the proxies write and the stubs enforce.
 * enforceInterface throws on a mismatch, so a wrong token fails the call before any argument is
 * read.
 */
private const val DEVICE = "com.google.android.gms.cast.internal.ICastDeviceController"
private const val LISTENER = "com.google.android.gms.cast.internal.ICastDeviceControllerListener"
private const val SERVICE = "com.google.android.gms.cast.internal.ICastService"
private const val BUNDLE_CALLBACK = "com.google.android.gms.cast.internal.IBundleCallback"

@RunWith(RobolectricTestRunner::class)
class CastInternalTest {
    /** The remote side of a Binder interface: checks the token and hands each call on. */
    private class Remote(private val descriptor: String, val onCall: (Int, Parcel) -> Unit) : Binder() {
        /**
         * Every code returns true, so a proxy never sees an unhandled transaction. The token check
         * runs before onCall, so decoding only starts on a correctly addressed parcel.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(descriptor)
            onCall(code, data)
            return true
        }
    }

    /**
     * For a local Binder, transact runs the target's onTransact on this thread and returns its
     * result. An unhandled code therefore comes back as false, which the tests assert. The parcel
     * is recycled once transact has returned.
     */
    private fun send(binder: IBinder, descriptor: String, code: Int, write: Parcel.() -> Unit = {}): Boolean {
        val data = Parcel.obtain()
        data.writeInterfaceToken(descriptor)
        data.write()
        return binder.transact(code, data, null, IBinder.FLAG_ONEWAY).also { data.recycle() }
    }

    /**
     * Each callback appends one space-joined line. A null shows as "null", a byte array shows in
     * list form (e.g. "binary ns [1, 2]"), and a parcelable shows only as whether it arrived
     * non-null.
     */
    private class Listener : DeviceControllerListenerStub() {
        val events = mutableListOf<String>()
        private fun on(vararg values: Any?) { events += values.joinToString(" ") }
        override fun onVolumeChanged(statusCode: Int) = on("volumeChanged", statusCode)
        override fun onMessageReceived(namespace: String?, message: String?) = on("message", namespace, message)
        override fun onPlaybackError(statusCode: Int) = on("playbackError", statusCode)
        override fun onDeviceStateChanged(deviceState: DeviceState?) = on("deviceState", deviceState != null)
        override fun onApplicationStatusChanged(info: ApplicationInfo?, sessionId: String?, statusText: String?, launched: Boolean) =
            on("application", info != null, sessionId, statusText, launched)
        override fun onBinaryMessageReceived(namespace: String?, message: ByteArray?) = on("binary", namespace, message?.toList())
        override fun onCustomResult(namespace: String?, requestId: Long, statusCode: Int) = on("result", namespace, requestId, statusCode)
        override fun onStatusInfoReceived(statusInfo: StatusInfo?) = on("statusInfo", statusInfo != null)
        override fun onDisconnected(statusCode: Int) = on("disconnected", statusCode)
        override fun onErrorCode(errorCode: Int) = on("error", errorCode)
        override fun onNamespaceResult(namespace: String?, requestId: Long) = on("namespace", namespace, requestId)
        override fun onSessionError(statusCode: Int) = on("sessionError", statusCode)
        override fun onRemoved(sequenceNumber: Int) = on("removed", sequenceNumber)
        override fun onVolumeSet(namespace: String?, volume: Double, muted: Boolean) = on("volumeSet", namespace, volume, muted)
        override fun onStopped(statusCode: Int) = on("stopped", statusCode)
    }

    @Test
    fun deviceControllerCallsReachTheRemoteAndListenerCallsComeBack() {
        val calls = mutableListOf<List<Any?>>()
        var listenerBinder: IBinder? = null
        // Each branch reads one code's arguments in the proxy's write order. Codes with no branch
        // (1, 17, 19) carry nothing before the metadata.
        val remote = Remote(DEVICE) { code, data ->
            val args = when (code) {
                5, 11, 12 -> listOf(data.readString())
                7 -> listOf(data.readDouble(), data.readDouble(), Codecs.readBoolean(data))
                8 -> listOf(Codecs.readBoolean(data), data.readDouble(), Codecs.readBoolean(data))
                9 -> listOf(data.readString(), data.readString(), data.readLong())
                13 -> listOf(data.readString(), Codecs.createParcelable(data, ChannelInfo.CREATOR) != null)
                14 -> listOf(data.readString(), data.readString(), Codecs.createParcelable(data, ChannelOptions.CREATOR) != null)
                // The listener binder is kept so the second half of the test can call back into
                // the stub that registerListener sent.
                18 -> { listenerBinder = data.readStrongBinder(); emptyList() }
                else -> emptyList()
            }
            // Every call ends with an ApiMetadata parcelable. Reading it last and then calling
            // enforceNoDataAvail shows that the proxy wrote nothing beyond the expected fields.
            // joinApplication is given null here, so code 5 records false.
            val metadata = Codecs.createParcelable(data, ApiMetadata.CREATOR) != null
            Codecs.enforceNoDataAvail(data)
            calls += listOf(code) + args + metadata
        }
        val listener = Listener()
        val metadata = ApiMetadata()
        DeviceControllerProxy(remote).run {
            connect(metadata)
            joinApplication("app", null)
            setVolume(0.5, 0.1, true, metadata)
            setMuteAndVolume(true, 0.3, false, metadata)
            sendMessage("{}", "urn:x-cast:test", 42L, metadata)
            removeNamespace("ns", metadata)
            unregisterChannel("ns", metadata)
            attachChannel("ns", ChannelInfo(), metadata)
            launchApplication("app", "session", ChannelOptions(), metadata)
            getStatus(metadata)
            registerListener(listener, metadata)
            disconnect(metadata)
        }
        // Fixes each proxy method's transaction code in call order. For example, setVolume writes
        // code 7 with 0.5, 0.1 and true, followed by the metadata flag true.
        assertEquals(listOf(listOf(1, true), listOf(5, "app", false), listOf(7, 0.5, 0.1, true, true),
            listOf(8, true, 0.3, false, true), listOf(9, "{}", "urn:x-cast:test", 42L, true), listOf(11, "ns", true),
            listOf(12, "ns", true), listOf(13, "ns", true, true), listOf(14, "app", "session", true, true),
            listOf(17, true), listOf(18, true), listOf(19, true)), calls)

        val binder = listenerBinder!!
        // Each body is written in the order the listener stub reads it for that code. Booleans
        // travel as ints, so writeInt(1) arrives as launched true and writeInt(0) arrives as muted
        // false.
        send(binder, LISTENER, 2) { Codecs.writeParcelable(this, ApplicationInfo()); writeString("s1"); writeString("idle"); writeInt(1) }
        send(binder, LISTENER, 4) { writeString("ns"); writeDouble(0.25); writeInt(0) }
        send(binder, LISTENER, 5) { writeString("ns"); writeString("hello") }
        send(binder, LISTENER, 6) { writeString("ns"); writeByteArray(byteArrayOf(1, 2)) }
        send(binder, LISTENER, 10) { writeString("ns"); writeLong(7L); writeInt(3) }
        send(binder, LISTENER, 11) { writeString("ns"); writeLong(8L) }
        send(binder, LISTENER, 12) { Codecs.writeParcelable(this, StatusInfo()) }
        send(binder, LISTENER, 13) { Codecs.writeParcelable(this, DeviceState()) }
        // These codes carry a single int. Each value is the code plus ten, so every event line
        // shows which code produced it; code 1 yields "sessionError 11".
        for ((code, value) in listOf(1 to 11, 3 to 13, 7 to 17, 8 to 18, 9 to 19, 14 to 24, 15 to 25)) {
            send(binder, LISTENER, code) { writeInt(value) }
        }
        // The stub does not handle code 16, so onTransact returns false and no event is recorded.
        assertFalse(send(binder, LISTENER, 16))
        assertEquals(listOf("application true s1 idle true", "volumeSet ns 0.25 false", "message ns hello",
            "binary ns [1, 2]", "result ns 7 3", "namespace ns 8", "statusInfo true", "deviceState true",
            "sessionError 11", "error 13", "disconnected 17", "volumeChanged 18", "stopped 19", "playbackError 24",
            "removed 25"), listener.events)
    }

    @Test
    fun castServiceCallsCarryTheCallbackThatReceivesBundles() {
        val calls = mutableListOf<List<Any?>>()
        // Every service call carries the callback binder first, then a string array, then the
        // metadata. The remote answers at once by sending code 1 to that callback with a Bundle
        // holding the call's code, so the delivery order mirrors the call order.
        val remote = Remote(SERVICE) { code, data ->
            val callback = data.readStrongBinder()
            calls += listOf(code, data.createStringArray()?.toList(), Codecs.createParcelable(data, ApiMetadata.CREATOR) != null)
            send(callback, BUNDLE_CALLBACK, 1) {
                Codecs.writeParcelable(this, Bundle().apply { putInt("code", code) })
                Codecs.writeParcelable(this, ApiMetadata())
            }
        }
        val delivered = mutableListOf<Int>()
        val callback = object : BundleCallbackStub() {
            override fun deliver(bundle: Bundle?, apiMetadata: ApiMetadata?) { delivered += bundle!!.getInt("code") }
        }
        CastServiceProxy(remote).run {
            addDeviceCallback(callback, arrayOf("a", "b"), ApiMetadata())
            // A null array and null metadata come through as null and false in the recorded entry.
            removeDeviceCallback(callback, null, null)
            updateDeviceCallback(callback, arrayOf("c"), ApiMetadata())
        }
        // add, remove and update arrive as codes 5, 6 and 7.
        assertEquals(listOf(listOf(5, listOf("a", "b"), true), listOf(6, null, false), listOf(7, listOf("c"), true)), calls)
        assertEquals(listOf(5, 6, 7), delivered)
        // The bundle callback stub answers only code 1.
        assertFalse(send(callback, BUNDLE_CALLBACK, 2))
    }

    /**
     * Exposes the channel's protected pending-request helpers and counts requestStatus calls
     * instead of sending anything.
     */
    private class Channel : BaseMediaChannel("urn:x-cast:com.google.cast.media", null, null) {
        var statusRequests = 0
        override fun requestStatus() { statusRequests++ }
        fun add(request: PendingRequest) = addPendingCallback(request)
        fun failAll() = failPendingRequests()
    }

    /**
     * Keeps only the failure codes; the other arguments are ignored.
     */
    private fun recorder(failures: MutableList<Int>) = object : EventCallback {
        override fun onRequestSent(namespace: String?, requestId: Long, length: Long, timeout: Long) {}
        override fun onRequestFailed(namespace: String?, requestId: Long, code: Int, extra: Any?, length: Long, timeout: Long) {
            failures += code
        }
    }

    @Test
    fun pendingRequestsFailWith2002AndTheFailureClearsTheControllersRequest() {
        val channel = Channel()
        val controller = RemoteMediaController(channel)
        val failures = mutableListOf<Int>()
        val reset = ResetCallback(controller, recorder(failures))
        // The first request passes its failure code to ResetCallback, which must leave
        // controller.pendingRequest null and forward the code to the recorder. The second request
        // records the code negated, so the two outcomes can be told apart.
        val request = PendingRequest { reset.onRequestFailed("ns", 1L, it, null, 0L, 0L) }
        controller.pendingRequest = request
        channel.add(request)
        channel.add(PendingRequest { failures += -it })
        // Every pending request fails with 2002 in the order it was added, giving 2002 and then
        // -2002.
        channel.failAll()
        assertEquals(listOf(2002, -2002), failures)
        assertNull(controller.pendingRequest)
    }

    @Test
    fun error2001RequestsStatusAndStillReachesTheDelegate() {
        val channel = Channel()
        val controller = RemoteMediaController(channel)
        val failures = mutableListOf<Int>()
        val sequence = SequenceCallback(controller, recorder(failures))
        // Only code 2001 makes the callback ask the channel for status; 2100 does not. Both codes
        // still reach the delegate.
        sequence.onRequestFailed("ns", 1L, 2001, null, 0L, 0L)
        sequence.onRequestFailed("ns", 2L, 2100, null, 0L, 0L)
        assertEquals(1, channel.statusRequests)
        assertEquals(listOf(2001, 2100), failures)
        // Without a delegate nothing happens, the status request included.
        SequenceCallback(controller, null).onRequestFailed("ns", 3L, 2001, null, 0L, 0L)
        assertEquals(1, channel.statusRequests)
    }
}
