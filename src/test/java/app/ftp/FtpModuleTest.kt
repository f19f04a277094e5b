/*
 * Runs the module's FTP functions against an FTP server started in-process on loopback, both
 * through the single unnamed client and through clients kept under ids. The server starts once for
 * the whole class, with one user whose home is a temporary directory. Tests therefore check the
 * effect of each call by reading files under root directly. Each test gets a fresh JsSide and
 * drives the functions through ftp, which fails the test on any rejection; events are read back by
 * name.
 */
package app.ftp

import java.io.File
import java.nio.file.Files
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.message.MessageResourceFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The module's FTP functions against an FTP server on loopback (Apache FtpServer, started here). */
@RunWith(RobolectricTestRunner::class)
class FtpModuleTest {
    companion object {
        private lateinit var server: FtpServer
        lateinit var root: File
        /**
         * Zero until the server starts, then the port the listener was actually given.
         */
        var port = 0

        @BeforeClass @JvmStatic
        fun startServer() {
            root = Files.createTempDirectory("ftp-root").toFile()
            val users = PropertiesUserManagerFactory().createUserManager()
            users.save(BaseUser().apply {
                name = "tester"
                password = "secret"
                homeDirectory = root.path
                authorities = listOf(WritePermission())
            })
            val listener = ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 0 }.createListener()
            // The welcome is a multi-line reply whose inner line carries no code: "220-Welcome", "to the tests", "220 Ready".
            val messages = Files.createTempDirectory("ftp-messages").toFile()
            // The doubled backslashes write literal \n escapes, which the message loader reads as
            // line breaks inside the one 220 value; the real newline ends the entry.
            File(messages, "FtpStatus.gen").writeText("220=Welcome\\nto the tests\\nReady\n")
            server = FtpServerFactory().apply {
                userManager = users
                addListener("default", listener)
                messageResource = MessageResourceFactory().apply { customMessageDirectory = messages }.createMessageResource()
            }.createServer()
            server.start()
            // Port 0 above lets the system pick a free port, and the listener reports the real one
            // only once the server has started, so it is read here.
            port = listener.port
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var js: JsSide
    /**
     * A getter, so the port is read at call time, after startServer has set it; the port is passed
     * as a Double, the type JS numbers arrive in.
     */
    private val options get() = mapOf("host" to "127.0.0.1", "port" to port.toDouble(), "username" to "tester", "password" to "secret")
    private fun ftp(function: String, vararg args: Any?) = js.ok("ReactNativeKookit", function, *args)
    /**
     * Each call makes a new temporary file holding the given text.
     */
    private fun localFile(text: String) = File.createTempFile("local", ".txt").apply { writeText(text) }

    @Before
    fun startApp() {
        js = JsSide()
    }

    @Test
    fun clientWithoutIdWorksInDirectories() {
        // Without an id, connect and the directory calls all act on one shared client.
        ftp("connect", options)
        ftp("createDirectory", "plain")
        ftp("changeDirectory", "plain")
        // Paths are reported from the server root, not from the temporary directory's real
        // location.
        assertEquals("/plain", ftp("printWorkingDirectory"))
        ftp("changeDirectory", "/")
        ftp("deleteEntry", "plain", true)
        assertFalse(File(root, "plain").exists())
        ftp("disconnect")
        // With no client, the working directory reads as the root.
        assertEquals("/", ftp("printWorkingDirectory"))
    }

    @Test
    fun clientWithoutIdUploadsListsAndDownloads() {
        ftp("connect", options)
        // The local path comes first, then the remote name.
        ftp("ftpUploadFile", localFile("hello ftp").path, "plain notes.txt")
        // "hello ftp" is 9 bytes, so the last event is 9 of 9 at 100 percent; with no client id,
        // the map has no clientId key.
        assertEquals(mapOf<String, Any>("transferred" to 9L, "total" to 9L, "percentage" to 100), js.eventsNamed("onFtpProgress").last())
        // The unnamed client's complete event has no body, so it is recorded as null.
        assertEquals(listOf(null), js.eventsNamed("onFtpComplete"))
        val entry = (ftp("listFiles", "/") as List<*>).single { (it as Map<*, *>)["name"] == "plain notes.txt" } as Map<*, *>
        assertEquals(false, entry["isDirectory"])
        assertEquals(9L, entry["size"])
        // The download target sits beside the server root rather than inside it, so it never shows
        // up on the server; canonicalFile resolves the .. first.
        val copy = File(root, "../plain-copy.txt").canonicalFile
        ftp("ftpDownloadFile", "plain notes.txt", copy.path)
        assertEquals("hello ftp", copy.readText())
        // A failed transfer sends onFtpError, then rejects.
        assertEquals("FTP_DOWNLOAD_ERROR", js.call("ReactNativeKookit", "ftpDownloadFile", "missing.txt", copy.path + ".part").code)
        // 550 is the FTP reply for a file that is not available, and the module carries it into
        // the message.
        assertTrue(js.eventsNamed("onFtpError").single()!!["error"].toString().startsWith("Failed to start download: 550"))
        // A null flag is accepted when deleting a plain file.
        ftp("deleteEntry", "plain notes.txt", null)
        assertFalse(File(root, "plain notes.txt").exists())
    }

    @Test
    fun clientsByIdAreCreatedConnectedAndDisposed() {
        // Creating a client returns its id; a second create under the same id rejects.
        assertEquals(mapOf("clientId" to "a"), ftp("ftpCreateClient", "a"))
        assertEquals("FTP_CLIENT_EXISTS", js.call("ReactNativeKookit", "ftpCreateClient", "a").code)
        // A created client exists but is not connected until ftpClientConnect is called.
        assertEquals(mapOf("exists" to true, "connected" to false), ftp("ftpClientStatus", "a"))
        ftp("ftpClientConnect", "a", options)
        assertEquals(mapOf("exists" to true, "connected" to true), ftp("ftpClientStatus", "a"))
        assertEquals(true, ftp("ftpClientIsConnected", "a"))
        // The listing maps each id to its connection state, alongside the number of clients.
        assertEquals(mapOf("clients" to mapOf("a" to mapOf("connected" to true)), "count" to 1), ftp("ftpListClients"))
        ftp("ftpClientDisconnect", "a")
        assertEquals(false, ftp("ftpClientIsConnected", "a"))
        // Disconnecting keeps the client; only disposal removes it, after which status reports it
        // absent.
        ftp("ftpDisposeClient", "a")
        assertEquals(mapOf("exists" to false, "connected" to false), ftp("ftpClientStatus", "a"))
    }

    @Test
    fun clientByIdWorksInDirectoriesAndTransfers() {
        ftp("ftpCreateClient", "b")
        ftp("ftpClientConnect", "b", options)
        ftp("ftpClientCreateDirectory", "b", "byid")
        ftp("ftpClientChangeDirectory", "b", "byid")
        // Each client keeps its own working directory, so the relative names below resolve inside
        // /byid.
        assertEquals("/byid", ftp("ftpClientPrintWorkingDirectory", "b"))
        ftp("ftpClientUploadFile", "b", localFile("by id").path, "a file.txt")
        assertEquals("by id", File(root, "byid/a file.txt").readText())
        // Events from a client kept under an id carry that id in their body.
        assertEquals(mapOf("clientId" to "b"), js.eventsNamed("onFtpComplete").single())
        assertEquals(100, js.eventsNamed("onFtpProgress").last()!!["percentage"])
        val names = (ftp("ftpClientListFiles", "b", "/") as List<*>).map { (it as Map<*, *>)["name"] to it["isDirectory"] }
        assertTrue(names.contains("byid" to true))
        val copy = File.createTempFile("copy", ".txt")
        ftp("ftpClientDownloadFile", "b", "a file.txt", copy.path)
        assertEquals("by id", copy.readText())
        // The download's events carry the client id too; its total is unknown, so the percentage is 0.
        assertEquals(mapOf("clientId" to "b", "transferred" to 5L, "total" to -1L, "percentage" to 0), js.eventsNamed("onFtpProgress").last())
        ftp("ftpClientDeleteEntry", "b", "a file.txt", false)
        assertFalse(File(root, "byid/a file.txt").exists())
    }
}
