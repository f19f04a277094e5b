// Stand-in for Google Play services' feature-usage reporting (com.google.android.gms.internal.cast):
// the usage service is not rebuilt, so nothing is reported.
package com.google.android.gms.internal.cast;

public final class FeatureUsageLogger {

    private FeatureUsageLogger() {
    }

    public static void log(CastFeature feature) {
    }
}
