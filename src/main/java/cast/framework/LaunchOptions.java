/*
 * Carries a single launch flag as a safe-parcelable value. Instances come from the package-private
 * constructor. writeToParcel puts the flag under field id 2 inside a safe-parcel header, and
 * CREATOR rebuilds an instance from a Parcel.
 */
package cast.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LaunchOptions extends AbstractSafeParcelable {

    private final boolean enabled;

    public static final Parcelable.Creator<LaunchOptions> CREATOR = new LaunchOptionsCreator();

    LaunchOptions(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
