// Stand-in for Google Play services' list of Cast features whose use is reported
// (com.google.android.gms.internal.cast): Google's repository is not reachable here.
package com.google.android.gms.internal.cast;

public enum CastFeature {
    CAST_DEFAULT_MEDIA_ROUTER_DIALOG
}
