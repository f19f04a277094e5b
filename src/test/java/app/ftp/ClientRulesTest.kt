/*
 * Checks, with no server, three rules that the client functions share. A client function given an
 * unknown client id rejects with a code of its own. Status and disposal calls on such an id
 * resolve instead of rejecting. Transfer progress is turned into a whole percentage. Each test
 * starts a fresh app through JsSide and reads back promise codes and recorded events.
 */
package app.ftp

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the client functions share, with no server needed. */
@RunWith(RobolectricTestRunner::class)
class ClientRulesTest {
    private lateinit var js: JsSide
    /**
     * Returns only the rejection code, which is null when the call resolved.
     */
    private fun code(function: String, vararg args: Any?) = js.call("ReactNativeKookit", function, *args).code

    @Before
    fun startApp() {
        js = JsSide()
    }

    @Test
    fun unknownClientIdRejectsWithTheFunctionsOwnCode() {
        assertEquals("FTP_CLIENT_CONNECT_ERROR", code("ftpClientConnect", "x", mapOf("host" to "127.0.0.1")))
        assertEquals("FTP_CLIENT_LIST_ERROR", code("ftpClientListFiles", "x", "/"))
        assertEquals("FTP_CLIENT_UPLOAD_ERROR", code("ftpClientUploadFile", "x", "a", "b"))
        assertEquals("FTP_CLIENT_DISCONNECT_ERROR", code("ftpClientDisconnect", "x"))
        assertEquals("SMB_CLIENT_CONNECT_ERROR", code("smbClientConnect", "x", mapOf("host" to "127.0.0.1")))
        assertEquals("SMB_CONNECT_SHARE_ERROR", code("smbConnectShare", "x", "share"))
        assertEquals("SMB_CLIENT_UPLOAD_FILE_ERROR", code("smbClientUploadFile", "x", "a", "b"))
        assertEquals("SMB_CLIENT_DOWNLOAD_ERROR", code("smbClientDownloadFile", "x", "a", "b"))
        // A failed SMB lookup also sends onSmbError naming the id; only the first such event is
        // compared.
        assertEquals(listOf(mapOf("clientId" to "x", "error" to "SMB client with ID 'x' not found")), js.eventsNamed("onSmbError").take(1))
        // Checks and disposal of an unknown id settle quietly.
        assertEquals(false, js.ok("ReactNativeKookit", "ftpClientIsConnected", "x"))
        assertEquals(null, js.ok("ReactNativeKookit", "smbDisposeClient", "x"))
    }

    @Test
    fun progressPercentageIsTruncatedAndZeroWithoutATotal() {
        val module = js.appContext.registry.getModuleHolder("ReactNativeKookit")!!.module as ReactNativeKookitModule
        // One of three units is 33.3 percent, truncated to 33 and sent as onFtpProgress.
        ReactNativeKookitModule.TransferProgressListener(module).onProgress(1, 3)
        // The upload listener is called as a function; a total of zero gives a percentage of 0 on
        // onSmbProgress instead of failing.
        ReactNativeKookitModule.UploadProgressListener(module, "s")(5, 0)
        assertEquals(33, js.eventsNamed("onFtpProgress").single()!!["percentage"])
        assertEquals(0, js.eventsNamed("onSmbProgress").single()!!["percentage"])
    }
}
