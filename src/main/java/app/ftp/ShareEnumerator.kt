/*
 * Opens a new SMB client and connection on every call, authenticates with the given credentials,
 * binds the server service over the session, and returns only the names of the disk shares in its
 * share list.
 */
package app.ftp

import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.auth.AuthenticationContext
import com.rapid7.client.dcerpc.mssrvs.ServerService
import com.rapid7.client.dcerpc.transport.SMBTransportFactories

/** Lists the disk shares of an SMB server through its server service (SRVSVC) on IPC$. */
class ShareEnumerator {
    fun enumerateShares(host: String, user: String, password: String, domain: String, port: Int): List<String> =
        SMBClient().use { client ->
            client.connect(host, port).use { connection ->
                val session = connection.authenticate(AuthenticationContext(user, password.toCharArray(), domain))
                val transport = SMBTransportFactories.SRVSVC.getTransport(session)
                // The low two type bits are 0 for a disk share (1 printer, 2 device, 3 IPC).
                ServerService(transport).shares1.filter { it.type and 3 == 0 }.map { it.netName }
            }
        }
}
