package logging;

import kotlin.enums.EnumEntries;

/**
 * Severity for soft assertions: WARNING logs a soft exception, ERROR throws.
 */
public enum LogLevel {
    WARNING,
    ERROR;

    private static final EnumEntries entries = xd.a_2.a(values());
}
