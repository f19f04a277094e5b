/*
 * Looks up the current React context through the Application when it implements ReactApplication,
 * and yields null instead of throwing when no host or active context is available.
 */
package com.norrivo.trackplayer;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public final class ReactContextResolver {
    public static final ReactContextResolver INSTANCE = new ReactContextResolver();

    public ReactHost getReactHost(Context applicationContext) {
        // Null for a context that is not a ReactApplication, or when getReactHost throws a
        // RuntimeException.
        ReactApplication provider = applicationContext instanceof ReactApplication
                ? (ReactApplication) applicationContext
                : null;
        if (provider == null) return null;
        try {
            return provider.getReactHost();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private ReactContextResolver() {
    }

    public final ReactApplicationContext getReactContext(Context applicationContext) {
        ReactHost host = getReactHost(applicationContext);
        ReactContext reactContext = host != null ? host.getCurrentReactContext() : null;
        ReactApplicationContext context = reactContext instanceof ReactApplicationContext
                ? (ReactApplicationContext) reactContext
                : null;
        // Only a ReactApplicationContext with an active React instance is returned; any other
        // current context yields null.
        if (context != null && context.hasActiveReactInstance()) return context;
        return null;
    }
}
