/*
 * Parcels a status that carries no data. Writing emits only an empty safe-parcel object header,
 * and reading checks that header and moves past it.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The status of a device, as the device reports it.
 * It carries no fields of its own.
 */
public final class StatusInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<StatusInfo> CREATOR = new Parcelable.Creator<StatusInfo>() {
        @Override
        public StatusInfo createFromParcel(Parcel parcel) {
            // validateObjectHeader returns where the object ends, so setting the position there
            // skips any fields a writer put inside and leaves the parcel at the next value.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new StatusInfo();
        }

        @Override
        public StatusInfo[] newArray(int size) {
            return new StatusInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
