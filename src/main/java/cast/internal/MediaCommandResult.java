/*
 * Mutable holder pairing a JSON response with a MediaError; both fields are public and start null.
 */
package cast.internal;

import com.google.android.gms.cast.MediaError;

import org.json.JSONObject;

public final class MediaCommandResult {
	public JSONObject json;
	public MediaError error;
}
