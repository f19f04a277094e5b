/*
 * Wraps SystemClock.elapsedRealtime, milliseconds since boot including deep sleep, as a Kotlin
 * function that ReactBootManager uses as its clock.
 */
package com.norrivo.trackplayer;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

final class ElapsedRealtimeSource implements Function0<Long> {
    public static final ElapsedRealtimeSource INSTANCE = new ElapsedRealtimeSource();

    ElapsedRealtimeSource() {}

    @Override
    public final Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
