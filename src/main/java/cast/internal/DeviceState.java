/*
 * A parcelable with no fields, sent as an empty object header. On the way in, the header is
 * validated and the parcel position moves to its end.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The state of a device, as the device reports it.
 * It carries no fields of its own.
 */
public final class DeviceState extends AbstractSafeParcelable {

    public static final Parcelable.Creator<DeviceState> CREATOR = new Parcelable.Creator<DeviceState>() {
        @Override
        public DeviceState createFromParcel(Parcel parcel) {
            // Jumping to the reported end passes over any body content, so the following read
            // starts at the right place.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new DeviceState();
        }

        @Override
        public DeviceState[] newArray(int size) {
            return new DeviceState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // No fields are written between opening and closing the header, so the body length is
        // zero.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
