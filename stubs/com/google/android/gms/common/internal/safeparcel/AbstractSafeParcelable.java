// Stand-in for Google Play services' AbstractSafeParcelable
// (com.google.android.gms.common.internal.safeparcel): Google's repository is not reachable here.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/** A Parcelable whose fields are written by SafeParcelWriter under field ids. */
public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
