package cast.internal;

import android.util.Log;

import java.util.Locale;

/**
 * Writes formatted lines to the Android log under one tag.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void w(String format, Object... args) {
        Log.w(tag, String.format(Locale.ROOT, format, args));
    }
}
