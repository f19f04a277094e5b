/*
 * A parcelable with no fields. It serializes to an object header with nothing inside, and
 * deserializes by checking that header and skipping to its end.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The options of an application launch on a device.
 * It carries no fields of its own.
 */
public final class ChannelOptions extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ChannelOptions> CREATOR = new Parcelable.Creator<ChannelOptions>() {
        @Override
        public ChannelOptions createFromParcel(Parcel parcel) {
            // Skipping straight to the end discards any body a sender wrote, so the next read
            // starts after this object.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new ChannelOptions();
        }

        @Override
        public ChannelOptions[] newArray(int size) {
            return new ChannelOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Nothing is written between begin and finish, so the recorded length is zero.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
