/*
 * Static entry points for reporting errors, messages and events. Each one reads the current
 * ErrorHandler array from one shared atomic reference and returns with no effect when that array
 * is null or empty.
 */
package app.errors;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoSource;

import java.util.concurrent.atomic.AtomicReference;

import app.playback.PlaybackEvent;

public abstract class ErrorReporter {
    /**
     * Holds an ErrorHandler array and is read with a single atomic get on each call, so each call
     * sees one whole array even if another thread replaces it.
     */
    private static final AtomicReference handlers = new AtomicReference();

    public ErrorReporter() {
    }

    public static void report(Throwable error) {
        // The local copy makes the null check, the length check and the element read all use the
        // same array.
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            // Only the first handler in the array is read.
            ErrorHandler first = current[0];
            throw null;
        }
    }

    /**
     * Takes no argument, but uses the same handler lookup as report.
     */
    public static void reportCurrent() {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportWithFlag(Throwable error, boolean flag) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    /**
     * Carries a message and an int code instead of a Throwable, with the same empty-array early
     * return.
     */
    public static void reportMessage(String message, int code) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportChecked(Throwable error, boolean flag) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportNamed(String name, String message, int code) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportError(Throwable error) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    /**
     * Takes a PlaybackEvent, and 382 and 398 take soloader types, but all use the same handler
     * lookup.
     */
    public static void reportHandler(PlaybackEvent event) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportFailure(Throwable error) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportSource(SoFileLoader source, String message, int code) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportException(Throwable error) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }

    public static void reportEvent(SoSource event) {
        ErrorHandler[] current = (ErrorHandler[])handlers.get();
        if (current != null && current.length > 0) {
            ErrorHandler first = current[0];
            throw null;
        }
    }
}
