/*
 * Two severities for soft assertions: in SoftAssertions, WARNING logs and ERROR throws.
 */
package logging;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogLevel {
    WARNING,
    ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
