/*
 * Runs an FTP session over one control socket and opens a fresh passive-mode data socket for each
 * listing or transfer. connect must succeed before any other public call, and it stores the config
 * that ensureConnected later reuses to reconnect after a failed NOOP probe. Every exchange pairs
 * one sendCommand with one or more readResponse calls in strict order on the shared reader and
 * writer, because a reply left unread would be taken as the answer to the next command. The
 * socket, reader, writer, connected, config and utf8Enabled fields are all shared state that
 * connect fills in and disconnect resets.
 */
package app.ftp

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FtpClient {
    private var socket: Socket? = null
    private var reader: BufferedReader? = null
    private var writer: PrintWriter? = null
    /**
     * Set true only after the whole login sequence succeeds; isReady also requires the socket
     * itself to be open.
     */
    private var connected = false
    /**
     * Kept through disconnect and failed connects, so ensureConnected can still reconnect with it.
     */
    private var config: FtpConnectionConfig? = null
    /**
     * Also decides which charset listFiles uses to decode the data connection.
     */
    private var utf8Enabled = false
    
    /**
     * A stale true in connected is caught here, because the socket must also be open, connected
     * and not shut down in either direction.
     */
    fun isReady(): Boolean = connected && isSocketOpen()
    
    private fun isSocketOpen(): Boolean {
        return try {
            socket?.let { !it.isClosed && it.isConnected && !it.isInputShutdown && !it.isOutputShutdown } ?: false
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Any failing step throws, and the catch below closes everything before rethrowing, so
     * connected is never left true after a partial login.
     */
    suspend fun connect(config: FtpConnectionConfig) = withContext(Dispatchers.IO) {
        // An earlier connection of this client is closed, not left open beside the new one
        disconnect()
        this@FtpClient.config = config
        
        try {
            val newSocket = Socket().apply {
                soTimeout = config.timeout
            }
            
            newSocket.connect(java.net.InetSocketAddress(config.host, config.port), config.timeout)
            socket = newSocket
            
            // ISO-8859-1 maps every byte to one char, so the welcome line and the OPTS reply can
            // be read before UTF-8 is agreed.
            val charset = StandardCharsets.ISO_8859_1
            reader = BufferedReader(InputStreamReader(socket!!.getInputStream(), charset))
            writer = PrintWriter(OutputStreamWriter(socket!!.getOutputStream(), charset), true)
            
            val welcome = readResponse()
            if (!welcome.startsWith("220")) {
                throw Exception("FTP server not ready: $welcome")
            }
            
            sendCommand("OPTS UTF8 ON")
            val utf8Response = readResponse()
            // The reader and writer are wrapped again on the same streams only after a 200 reply,
            // so later commands and replies use UTF-8; any other reply keeps ISO-8859-1.
            if (utf8Response.startsWith("200")) {
                utf8Enabled = true
                val utf8Charset = StandardCharsets.UTF_8
                reader = BufferedReader(InputStreamReader(socket!!.getInputStream(), utf8Charset))
                writer = PrintWriter(OutputStreamWriter(socket!!.getOutputStream(), utf8Charset), true)
            }
            
            sendCommand("USER ${config.username}")
            val userResponse = readResponse()
            // A 230 reply means the server accepted the user without a password, so PASS is sent
            // only after 331.
            if (!userResponse.startsWith("331") && !userResponse.startsWith("230")) {
                throw Exception("Username rejected: $userResponse")
            }
            
            if (userResponse.startsWith("331")) {
                sendCommand("PASS ${config.password}")
                val passResponse = readResponse()
                if (!passResponse.startsWith("230")) {
                    throw Exception("Authentication failed: $passResponse")
                }
            }
            
            // Binary type keeps file bytes unchanged, so transfer byte counts match the file
            // sizes.
            sendCommand("TYPE I")
            val typeResponse = readResponse()
            if (!typeResponse.startsWith("200")) {
                throw Exception("Failed to set binary mode: $typeResponse")
            }
            
            connected = true
        } catch (e: Exception) {
            disconnect()
            throw e
        }
    }
    
    /**
     * QUIT is sent only while connected, and its errors are swallowed; the finally block always
     * closes and clears every field except config.
     */
    suspend fun disconnect() = withContext(Dispatchers.IO) {
        try {
            if (connected) {
                sendCommand("QUIT")
                readResponse()
            }
        } catch (_: Exception) {
        } finally {
            try {
                reader?.close()
                writer?.close()
                socket?.close()
            } catch (_: Exception) {
            }
            reader = null
            writer = null
            socket = null
            connected = false
            utf8Enabled = false
        }
    }
    
    /**
     * A never-connected client fails at once; otherwise each public operation costs one extra NOOP
     * round trip, and a failed probe leads to a full disconnect and connect with the saved config.
     */
    private suspend fun ensureConnected() {
        if (!connected) {
            throw Exception("Not connected to FTP server")
        }
        if (!noop()) {
            val currentConfig = config ?: throw Exception("Connection lost and no config available for reconnection")
            try {
                disconnect()
                connect(currentConfig)
            } catch (e: Exception) {
                throw Exception("Connection lost and reconnection failed: ${e.message}")
            }
        }
    }
    
    suspend fun printWorkingDirectory(): String = withContext(Dispatchers.IO) {
        ensureConnected()
        sendCommand("PWD")
        val response = readResponse()
        if (!response.startsWith("257")) {
            throw Exception("Failed to get current directory: $response")
        }
        // For a reply like 257 "/home/user" is current, the text between the first two quotes
        // gives /home/user.
        val startIndex = response.indexOf('"')
        val endIndex = response.indexOf('"', startIndex + 1)
        if (startIndex == -1 || endIndex == -1) {
            throw Exception("Failed to parse current directory response: $response")
        }
        response.substring(startIndex + 1, endIndex)
    }
    
    suspend fun changeDirectory(path: String) = withContext(Dispatchers.IO) {
        ensureConnected()
        sendCommand("CWD $path")
        val response = readResponse()
        if (!response.startsWith("250")) {
            throw Exception("Failed to change directory: $response")
        }
    }
    
    suspend fun listFiles(path: String? = null): List<FtpFile> = withContext(Dispatchers.IO) {
        ensureConnected()
        
        // The passive socket is opened before LIST so it is ready when the server starts sending;
        // LIST runs on the data socket, and its 150/125 and 226/250 replies arrive on the control
        // connection.
        val dataSocket = openPassiveSocket()
        val files = mutableListOf<FtpFile>()
        
        try {
            val command = if (path != null) "LIST $path" else "LIST"
            sendCommand(command)
            
            val response = readResponse()
            if (!response.startsWith("150") && !response.startsWith("125")) {
                throw Exception("Failed to list files: $response")
            }
            
            val charset = if (utf8Enabled) StandardCharsets.UTF_8 else StandardCharsets.ISO_8859_1
            val dataReader = BufferedReader(InputStreamReader(dataSocket.getInputStream(), charset))
            // readLines returns when the server closes the data connection, which marks the end of
            // the listing.
            dataReader.use { reader ->
                reader.readLines().forEach { line ->
                    parseListLine(line)?.let { files.add(it) }
                }
            }
            
            dataSocket.close()
            
            // The completion reply must be read here even on success, or the next command would
            // receive it.
            val completeResponse = readResponse()
            if (!completeResponse.startsWith("226") && !completeResponse.startsWith("250")) {
                throw Exception("Failed to complete file listing: $completeResponse")
            }
        } catch (e: Exception) {
            dataSocket.close()
            throw e
        }
        
        files
    }
    
    suspend fun downloadFile(remotePath: String, localPath: String, listener: ProgressListener?) = withContext(Dispatchers.IO) {
        ensureConnected()
        
        val dataSocket = openPassiveSocket()
        val localFile = File(localPath)
        
        // Missing parent directories are created so the FileOutputStream below can open the file.
        localFile.parentFile?.mkdirs()
        
        try {
            sendCommand("RETR $remotePath")
            
            val response = readResponse()
            if (!response.startsWith("150") && !response.startsWith("125")) {
                throw Exception("Failed to start download: $response")
            }
            
            val inputStream = dataSocket.getInputStream()
            val outputStream = FileOutputStream(localFile)
            
            try {
                val buffer = ByteArray(8192)
                var totalBytesRead = 0L
                
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    // The total is passed as -1 because RETR gives no size to compare against.
                    listener?.onProgress(totalBytesRead, -1)
                }
                
                outputStream.flush()
                listener?.onComplete()
            } finally {
                outputStream.close()
                inputStream.close()
            }
            
            dataSocket.close()
            
            val completeResponse = readResponse()
            if (!completeResponse.startsWith("226")) {
                throw Exception("Download failed: $completeResponse")
            }
        } catch (e: Exception) {
            dataSocket.close()
            // A partly written local file is removed, so a failed download leaves no truncated
            // copy.
            localFile.delete()
            listener?.onError(e.message ?: "Download failed")
            throw e
        }
    }
    
    suspend fun uploadFile(localPath: String, remotePath: String, listener: ProgressListener?) = withContext(Dispatchers.IO) {
        ensureConnected()
        
        val localFile = File(localPath)
        if (!localFile.exists()) {
            throw Exception("Local file does not exist: $localPath")
        }
        
        val dataSocket = openPassiveSocket()
        // The size is read once before the transfer, so progress is reported against that size.
        val fileSize = localFile.length()
        
        try {
            sendCommand("STOR $remotePath")
            
            val response = readResponse()
            if (!response.startsWith("150") && !response.startsWith("125")) {
                throw Exception("Failed to start upload: $response")
            }
            
            val inputStream = FileInputStream(localFile)
            val outputStream = dataSocket.getOutputStream()
            
            try {
                val buffer = ByteArray(8192)
                var totalBytesRead = 0L
                
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    listener?.onProgress(totalBytesRead, fileSize)
                }
                
                outputStream.flush()
                listener?.onComplete()
            } finally {
                inputStream.close()
                // Closing the data output is how the server learns that the file has ended, so the
                // 226 reply can only arrive after this.
                outputStream.close()
            }
            
            dataSocket.close()
            
            val completeResponse = readResponse()
            if (!completeResponse.startsWith("226")) {
                throw Exception("Upload failed: $completeResponse")
            }
        } catch (e: Exception) {
            dataSocket.close()
            listener?.onError(e.message ?: "Upload failed")
            throw e
        }
    }
    
    suspend fun deleteEntry(path: String, isDirectory: Boolean) = withContext(Dispatchers.IO) {
        ensureConnected()
        // RMD and DELE both need a 250 reply here.
        val command = if (isDirectory) "RMD $path" else "DELE $path"
        sendCommand(command)
        val response = readResponse()
        if (!response.startsWith("250")) {
            throw Exception("Failed to delete: $response")
        }
    }
    
    suspend fun makeDirectory(path: String) = withContext(Dispatchers.IO) {
        ensureConnected()
        sendCommand("MKD $path")
        val response = readResponse()
        if (!response.startsWith("257")) {
            throw Exception("Failed to create directory: $response")
        }
    }
    
    /**
     * Returns false without any network traffic when not connected; an I/O failure also clears
     * connected, so disconnect will not try to send QUIT.
     */
    suspend fun noop(): Boolean = withContext(Dispatchers.IO) {
        if (!connected) {
            return@withContext false
        }
        try {
            sendCommand("NOOP")
            val response = readResponse()
            response.startsWith("200") || response.startsWith("250")
        } catch (e: Exception) {
            connected = false
            false
        }
    }
    
    private fun openPassiveSocket(): Socket {
        sendCommand("PASV")
        val response = readResponse()
        
        if (!response.startsWith("227")) {
            throw Exception("Failed to enter passive mode: $response")
        }
        
        // The six comma-separated numbers in parentheses are found anywhere in the 227 reply text.
        val pattern = Pattern.compile("\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)\\)")
        val matcher = pattern.matcher(response)
        
        if (!matcher.find()) {
            throw Exception("Failed to parse passive mode response: $response")
        }
        
        // PASV reply is (h1,h2,h3,h4,p1,p2); the data port is p1 * 256 + p2.
        // The data connection goes to the same host as the control connection.
        val host = socket?.inetAddress ?: throw Exception("Not connected to FTP server")
        // For (10,0,0,1,19,137) the port is 19 * 256 + 137 = 5001; the first four numbers are not
        // used.
        val port = matcher.group(5).toInt() * 256 + matcher.group(6).toInt()
        
        val dataSocket = Socket()
        // With no config the timeout is 0, which Socket treats as no timeout for both the connect
        // and the reads.
        dataSocket.soTimeout = config?.timeout ?: 0
        dataSocket.connect(java.net.InetSocketAddress(host, port), config?.timeout ?: 0)
        
        return dataSocket
    }
    
    private fun sendCommand(command: String) {
        // The writer was built with auto-flush, so println sends the command at once; with no
        // writer the call does nothing.
        writer?.println(command)
    }
    
    /**
     * The loop runs until the matching closing line or the end of the stream. With no reader it
     * returns an empty string, which fails every startsWith check made by the callers.
     */
    private fun readResponse(): String {
        val response = StringBuilder()
        var line: String?
        var code = ""
        // A reply whose first line is marked as a continuation ("xyz-") runs on, whatever its inner
        // lines hold, to the line that starts with the same code and a space ("xyz ")
        do {
            line = reader?.readLine()
            if (line != null) {
                response.append(line).append("\n")
                // Only the first line sets the code, so the inner lines of a multi-line reply
                // never change it.
                if (code.isEmpty()) code = line.take(3)
            }
        } while (line != null && response.startsWith("$code-") && !line.startsWith("$code "))
        // Lines are joined with newlines and trimmed, so callers can test the reply code with
        // startsWith.
        return response.toString().trim()
    }
    
    /**
     * Parses Unix ls -l style lines; blank lines and lines with fewer than nine fields, such as
     * "total 12", give null and are skipped by listFiles.
     */
    private fun parseListLine(line: String): FtpFile? {
        if (line.trim().isEmpty()) {
            return null
        }
        
        val parts = line.trim().split("\\s+".toRegex())
        if (parts.size < 9) {
            return null
        }
        
        val permissions = parts[0]
        // Only a leading d marks a directory, and directories always get size 0.
        val isDirectory = permissions.startsWith("d")
        val size = if (isDirectory) 0L else parts[4].toLongOrNull() ?: 0L
        // The name is the rest of the line after the eighth field and its one space, spaces kept
        val name = line.replaceFirst("^\\s*(\\S+\\s+){7}\\S+\\s".toRegex(), "")
        // For "-rw-r--r-- 1 user group 1024 Jan 5 12:00 my file.txt" this gives the date "Jan 5
        // 12:00", a size of 1024 and the name "my file.txt".
        val modifiedDate = "${parts[5]} ${parts[6]} ${parts[7]}"
        
        return FtpFile(name, isDirectory, size, modifiedDate, permissions)
    }
}
