/*
 * Names the two reasons ReactBootManager may start the React runtime, and gives each reason a
 * fixed string event name.
 */
package com.norrivo.trackplayer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BootReason {
    PLAYBACK_EVENT_BACKLOG("event-backlog"),
    LIBRARY_ROOT("library-root");

    private static final EnumEntries<BootReason> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String eventName;

    private BootReason(String eventName) {
        this.eventName = eventName;
    }

    public final String getEventName() {
        return this.eventName;
    }
}
