/*
 * A stateless helper for an activity's key handling. It maps the two volume key codes to names and
 * returns true for them, so the caller treats them as consumed.
 */
package keyintercept

import android.app.Activity
import android.view.KeyEvent

/**
 * Handles the key events of an activity whose volume keys are intercepted.
 */
object VolumeKeyHandler {
    /**
     * Consumes a volume key event and reports it to the listener: the key ("volumeUp" or
     * "volumeDown"), the action ("down" or "up") and the repeat count. Any other key is not
     * consumed and goes to the default handling.
     */
    fun handleKeyEvent(
        activity: Activity,
        event: KeyEvent,
        listener: ((Map<String, Any?>) -> Unit)? = null
    ): Boolean {
        val key = when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> "volumeUp"
            KeyEvent.KEYCODE_VOLUME_DOWN -> "volumeDown"
            else -> return false
        }
        // Any action other than ACTION_DOWN, ACTION_MULTIPLE included, is reported as "up".
        val action = if (event.action == KeyEvent.ACTION_DOWN) "down" else "up"
        // With no listener the key is still consumed, only not reported.
        listener?.invoke(mapOf("key" to key, "action" to action, "repeatCount" to event.repeatCount))
        return true
    }
}
