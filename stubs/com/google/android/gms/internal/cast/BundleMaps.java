// Stand-in for Google Play services' bundle reader (com.google.android.gms.internal.cast):
// Google's repository is not reachable here.
package com.google.android.gms.internal.cast;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class BundleMaps {

    private BundleMaps() {
    }

    /** The entries of the bundle stored under key; empty when either is missing. */
    public static Map<String, Object> read(Bundle bundle, String key) {
        Map<String, Object> map = new HashMap<>();
        Bundle entries = bundle == null ? null : bundle.getBundle(key);
        if (entries != null) {
            for (String name : entries.keySet()) {
                map.put(name, entries.get(name));
            }
        }
        return map;
    }
}
