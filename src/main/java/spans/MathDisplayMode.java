/*
 * Enumerates two math layout modes, Text and Display, with an entries list.
 */
package spans;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MathDisplayMode {
    Text,
    Display;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
