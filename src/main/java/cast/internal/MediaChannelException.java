/*
 * Checked exception with no message or cause.
 */
package cast.internal;

public final class MediaChannelException extends Exception {
	public MediaChannelException() {
    }
}
