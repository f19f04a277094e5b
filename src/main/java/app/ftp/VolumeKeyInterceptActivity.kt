/*
 * Contract an activity implements so that callers can capture volume key presses as event maps.
 */
package app.ftp

/**
 * An activity whose volume keys can be intercepted: while interception is enabled, volume key
 * events are consumed and reported to the listener instead of changing the volume.
 */
interface VolumeKeyInterceptActivity {
    fun setKeyEventListener(listener: ((Map<String, Any?>) -> Unit)?)

    fun setKeyInterceptEnabled(enabled: Boolean)
}
