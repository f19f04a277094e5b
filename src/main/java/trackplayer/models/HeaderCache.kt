/*
 * Lets a track's headers be found again from its URL.
 */
package trackplayer.models

import java.util.concurrent.ConcurrentHashMap

/**
 * HTTP headers to send with each track URL, keyed by the full URL string. Thread-safe.
 */
object HeaderCache {
    private val headers = ConcurrentHashMap<String, Map<String, String>>()

    fun put(url: String, value: Map<String, String>) {
        // Stored as a copy, so later changes to the caller's map do not show; a second put for the
        // same URL replaces the first.
        headers[url] = value.toMap()
    }

    fun getHeaders(url: String): Map<String, String>? = headers[url]

    fun clear() = headers.clear()
}
