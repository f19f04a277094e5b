/*
 * A parcelable with no fields, whose wire form is a bare object header. Reading validates the
 * header and advances past whatever body follows it.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The connection options of Cast options and of a channel attached to a device.
 * It carries no fields of its own.
 */
public final class ChannelInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel parcel) {
            // Moving to the header's end skips any body bytes, which keeps the parcel positioned
            // for the next value.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new ChannelInfo();
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The header is opened and closed immediately, which gives an empty body.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
