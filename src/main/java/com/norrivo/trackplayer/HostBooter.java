/*
 * Lets ReactBootManager ask whether a React host already runs, and start one asynchronously that
 * reports a SetupResult through the callback.
 */
package com.norrivo.trackplayer;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface HostBooter {
    boolean hasActiveHost(Context context);

    /**
     * The callback may be invoked from any thread. ReactBootManager moves it to main itself.
     */
    void bootAsync(Context context, Function1<? super SetupResult, Unit> callback);
}
