package com.norrivo.trackplayer;

import Fd.p_2;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/**
 * Milliseconds since boot including deep sleep, so cooldowns keep counting while the device
 * sleeps.
 */
final class ElapsedRealtimeSource extends p_2 implements Function0<Long> {
    public static final ElapsedRealtimeSource INSTANCE = new ElapsedRealtimeSource();

    ElapsedRealtimeSource() {
        super(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);
    }

    @Override
    public final Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
