/*
 * Lazily creates one process-wide instance on the first request. That instance hands out a route
 * selector built from the single Cast category.
 */
package cast.framework;

import android.content.Context;

import routing.RouteSelector;

import java.util.Collections;

/**
 * The Cast client's shared state. No options provider is given, so the default CastOptions hold:
 * no receiver application id and no additional categories, and the merged route selector matches
 * every Cast device.
 */
public class CastContext {

    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    /**
     * Guarded by the class lock through the synchronized getter, so concurrent first calls still
     * create only one instance.
     */
    private static CastContext sharedInstance;

    /**
     * Built once per instance, so every caller shares the same selector object.
     */
    private final RouteSelector mergedSelector = new RouteSelector(Collections.singletonList(CATEGORY_CAST));

    /**
     * The context is not read.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public RouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
