package app.playback;

/**
 * An event of playback, as handed to {@link app.errors.ErrorReporter#reportHandler}.
 */
public class PlaybackEvent {
}
