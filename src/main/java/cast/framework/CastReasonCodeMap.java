package cast.framework;

import android.os.Bundle;

import com.google.android.gms.internal.cast.BundleMaps;

import java.util.Map;

public class CastReasonCodeMap {

    /**
     * Assigned once in the constructor from BundleMaps.read and never reassigned.
     */
    private final Map reasonCodes;

    public CastReasonCodeMap(Bundle castReasonCodeToCastOptionsReasonCodeMap) {
        this.reasonCodes = BundleMaps.read(castReasonCodeToCastOptionsReasonCodeMap, "com.google.android.gms.cast.MAP_CAST_STATUS_CODES_TO_CAST_REASON_CODES");
    }
}
