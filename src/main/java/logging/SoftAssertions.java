/*
 * Reports when code marked as old-architecture runs, gated by two build flags. The static entry
 * points reject null arguments, then hand off to the private logViolation through the singleton.
 * logViolation either throws an AssertionException or sends a no-crash soft exception to
 * ReactSoftExceptionLogger, depending on the level. assertOldArchitectureDefault lets a caller
 * pass a mask that forces the WARNING level.
 */
package logging;

import com.facebook.react.bridge.AssertionException;
import com.facebook.react.bridge.ReactNoCrashSoftException;
import com.facebook.react.bridge.ReactSoftExceptionLogger;
import com.facebook.react.common.build.ReactBuildConfig;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class SoftAssertions {
    /**
     * The singleton lets the static entry point reach the private instance method logViolation.
     */
    public static final SoftAssertions INSTANCE = new SoftAssertions();

    private SoftAssertions() {
    }

    /**
     * Reports old-architecture code running only when ReactBuildConfig.UNSTABLE_ENABLE_MINIFY_LEGACY_ARCHITECTURE is set; logViolation applies a second
     * check.
     */
    public static final void assertOldArchitecture(String name, LogLevel logLevel) {
        // Both null checks throw before either build flag is read, so a null argument fails even
        // in builds that would report nothing.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        if (ReactBuildConfig.UNSTABLE_ENABLE_MINIFY_LEGACY_ARCHITECTURE) {
            INSTANCE.logViolation(name, logLevel);
        }
    }

    /**
     * When the bit with value 2 is set in mask, the given logLevel is replaced by WARNING. For
     * example, mask 2 yields WARNING, while mask 0 keeps logLevel as given. marker is not read.
     */
    public static void assertOldArchitectureDefault(String name, LogLevel logLevel, int mask, Object marker) {
        assertOldArchitecture(name, (mask & 2) != 0 ? LogLevel.WARNING : logLevel);
    }

    private final void logViolation(String name, LogLevel logLevel) {
        // Nothing is reported unless ReactBuildConfig.IS_INTERNAL_BUILD is set; ERROR throws and stops the caller, WARNING only
        // logs.
        if (ReactBuildConfig.IS_INTERNAL_BUILD) {
            switch (logLevel) {
                case ERROR:
                    throw new AssertionException(name + " is being executed when app is fully running on the NEW Architecture.");
                case WARNING:
                    ReactSoftExceptionLogger.logSoftException("SoftAssertions", new ReactNoCrashSoftException(name + " is being executed when app is fully running on the NEW Architecture."));
                    return;
                default:
                    // Both LogLevel values are handled above, so this throw is not reached with
                    // the values shown.
                    throw new NoWhenBranchMatchedException();
            }
        }
    }
}
