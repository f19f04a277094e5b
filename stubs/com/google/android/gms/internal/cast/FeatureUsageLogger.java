// Stand-in for Google Play services' feature-usage reporting (com.google.android.gms.internal.cast):
// the usage service is not rebuilt; the features used are kept in memory.
package com.google.android.gms.internal.cast;

import java.util.EnumSet;
import java.util.Set;

public final class FeatureUsageLogger {

    private static final Set<CastFeature> usedFeatures = EnumSet.noneOf(CastFeature.class);

    private FeatureUsageLogger() {
    }

    public static synchronized void log(CastFeature feature) {
        usedFeatures.add(feature);
    }
}
