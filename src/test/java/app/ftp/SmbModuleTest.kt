/*
 * Runs the module's SMB functions against a real SMB server on loopback at port 4445, using
 * clients kept under ids. One test follows a client from creation through connection, share
 * listing and disconnection to disposal. The other moves a file up to a fresh directory and back,
 * then removes both. Each test starts its own JsSide and, through smb, fails on any rejection.
 */
package app.ftp

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The module's SMB functions against Debian's Samba on 127.0.0.1:4445 (share "share", user
 * "smbtest"), which .ci/samba starts.
 */
@RunWith(RobolectricTestRunner::class)
class SmbModuleTest {
    private lateinit var js: JsSide
    private fun smb(function: String, vararg args: Any?) = js.ok("ReactNativeKookit", function, *args)
    /**
     * share may be null, as params() leaves it; the port is a Double because JS numbers arrive as
     * Doubles.
     */
    private fun params(share: String? = null) =
        mapOf("host" to "127.0.0.1", "port" to 4445.0, "username" to "smbtest", "password" to "smbpass", "share" to share)
    /**
     * Pairs each entry's name with its directory flag.
     */
    private fun names(listing: Any?) = (listing as List<*>).map { (it as Map<*, *>)["name"] to it["isDirectory"] }

    @Before
    fun startApp() {
        js = JsSide()
    }

    @Test
    fun clientsByIdConnectListSharesAndAreDisposed() {
        assertEquals(mapOf("clientId" to "s"), smb("smbCreateClient", "s"))
        assertEquals("SMB_CLIENT_EXISTS", js.call("ReactNativeKookit", "smbCreateClient", "s").code)
        // Connected without a share, the client can still list shares.
        smb("smbClientConnect", "s", params())
        assertEquals(mapOf("exists" to true, "connected" to true), smb("smbClientStatus", "s"))
        assertEquals(mapOf("clients" to mapOf("s" to mapOf("connected" to true)), "count" to 1), smb("smbListClients"))
        assertEquals(listOf("share"), smb("smbListShares", "s"))
        // Connecting to a share resolves with the client id, the share name and the connected
        // state.
        assertEquals(mapOf("clientId" to "s", "share" to "share", "connected" to true), smb("smbConnectShare", "s", "share"))
        // After disconnecting, the client still exists, as status shows, until it is disposed.
        smb("smbClientDisconnect", "s")
        assertEquals(mapOf("exists" to true, "connected" to false), smb("smbClientStatus", "s"))
        smb("smbDisposeClient", "s")
        assertEquals(mapOf("exists" to false, "connected" to false), smb("smbClientStatus", "s"))
    }

    @Test
    fun filesAreCreatedTransferredListedAndDeleted() {
        // A name unique to this run, so runs against the same share never meet each other's
        // directories.
        val dir = "run${System.nanoTime()}"
        smb("smbCreateClient", "f")
        smb("smbClientConnect", "f", params("share"))
        smb("smbClientCreateDirectory", "f", dir)
        val local = File.createTempFile("local", ".txt").apply { writeText("hello smb") }
        // The remote path comes first and the local one second; this path uses a backslash
        // separator, while later calls use forward slashes.
        smb("smbClientUploadFile", "f", "$dir\\a b.txt", local.path)
        // "hello smb" is 9 bytes, so the last event is 9 of 9 at 100 percent.
        assertEquals(mapOf("clientId" to "f", "transferred" to 9L, "total" to 9L, "percentage" to 100), js.eventsNamed("onSmbProgress").last())
        // A blank path lists the share's root.
        assertTrue(names(smb("smbClientListDirectory", "f", "  ")).contains(dir to true))
        // A ./ prefix is accepted, and the new directory holds only the uploaded file.
        val entry = (smb("smbClientListDirectory", "f", "./$dir") as List<*>).single() as Map<*, *>
        assertEquals(listOf("a b.txt", false, 9L), listOf(entry["name"], entry["isDirectory"], entry["size"]))
        val copy = File.createTempFile("copy", ".txt")
        smb("smbClientDownloadFile", "f", "$dir/a b.txt", copy.path)
        assertEquals("hello smb", copy.readText())
        // One complete event comes from the upload and one from the download, each naming the
        // client.
        assertEquals(listOf(mapOf("clientId" to "f"), mapOf("clientId" to "f")), js.eventsNamed("onSmbComplete"))
        smb("smbClientDeleteEntry", "f", "$dir/a b.txt", null)
        // The file is deleted first; the directory is then deleted with the true flag.
        smb("smbClientDeleteEntry", "f", dir, true)
        // An empty path lists the root just as the blank one did, now without the directory.
        assertFalse(names(smb("smbClientListDirectory", "f", "")).contains(dir to true))
        smb("smbDisposeClient", "f")
    }
}
