/*
 * An immutable safe parcelable that carries one int mode. writeToParcel emits the mode as field 2
 * inside an object header, and CREATOR reads field 2 back and skips any other id.
 */
package cast.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable holding a single mode. Field id 2 is the wire format.
 */
public final class ShowOptions extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ShowOptions> CREATOR = new Parcelable.Creator<ShowOptions>() {
        @Override
        public ShowOptions createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Stays zero when field 2 is absent, so an empty body yields mode 0.
            int mode = 0;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 2) {
                    mode = SafeParcelReader.readInt(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws unless reading stopped exactly at the object's end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ShowOptions(mode);
        }

        @Override
        public ShowOptions[] newArray(int size) {
            return new ShowOptions[size];
        }
    };

    private final int mode;

    public ShowOptions(int mode) {
        this.mode = mode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // start marks the header's position; finishObjectHeader goes back and fills in the body's
        // length, which is how the reader knows where this object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // This id must match the id the creator reads.
        SafeParcelWriter.writeInt(parcel, 2, mode);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
