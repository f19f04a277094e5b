/*
 * Reads a LaunchOptions safe parcel. It walks the field headers up to the object's end, takes
 * field 2 as the boolean flag and skips every other id.
 */
package cast.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads LaunchOptions back from what its writeToParcel wrote; unknown field ids are skipped.
 */
public final class LaunchOptionsCreator implements Parcelable.Creator<LaunchOptions> {

    @Override
    public LaunchOptions createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays false when field 2 is absent, so an empty body yields LaunchOptions(false).
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 2) {
                enabled = SafeParcelReader.readBoolean(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws unless reading landed exactly on the end, for example when a field's declared
        // size did not match.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LaunchOptions(enabled);
    }

    @Override
    public LaunchOptions[] newArray(int size) {
        return new LaunchOptions[size];
    }
}
