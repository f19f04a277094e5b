/*
 * Looks up the app's bundled resources by bare name to give playable URIs.
 */
package trackplayer.models

import android.content.Context

object ResourceUtils {
    /**
     * A bare name (no scheme, no path) of a raw or drawable resource of the app, as bundled JS
     * assets are, becomes its android.resource URI. Anything else gives null.
     */
    fun resolveResourceUri(context: Context, value: String): String? {
        if (value.isEmpty() || value.contains(':') || value.contains('/')) return null
        // The extension is dropped and the name lowercased, so "Intro.MP3" looks up intro.
        val name = value.substringBeforeLast('.').lowercase()
        // raw is tried before drawable; getIdentifier returns 0 when a name is not found.
        val id = listOf("raw", "drawable")
            .map { context.resources.getIdentifier(name, it, context.packageName) }
            .firstOrNull { it != 0 } ?: return null
        return "android.resource://${context.packageName}/$id"
    }
}
