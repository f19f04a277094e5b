/*
 * A parcelable with no fields. Writing produces only an empty safe-parcel object header, and
 * reading checks that header and moves past the body.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The application running on a device, as the device reports it.
 * It carries no fields of its own.
 */
public final class ApplicationInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ApplicationInfo> CREATOR = new Parcelable.Creator<ApplicationInfo>() {
        @Override
        public ApplicationInfo createFromParcel(Parcel parcel) {
            // Jumps to the end the header reports, so any fields a sender put in the body are
            // passed over rather than left unread.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new ApplicationInfo();
        }

        @Override
        public ApplicationInfo[] newArray(int size) {
            return new ApplicationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Opening the header and closing it at once writes a zero-length body.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
