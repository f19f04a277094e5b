/*
 * Client-side proxy for a remote binder service: each method packs a BundleCallback, a string
 * array and ApiMetadata into a parcel, sends it as a one-way transaction and returns without
 * reading any reply.
 */
package cast.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.internal.cast.Codecs;

public final class CastServiceProxy extends com.google.android.gms.internal.cast.BaseProxy implements IInterface {
  CastServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.cast.internal.ICastService");
  }
  
  public final void updateDeviceCallback(BundleCallback bundleCallback, String[] names, ApiMetadata apiMetadata) {
    // All three methods write the same layout, callback then names then metadata; only the
    // transaction code differs: 7 here, 5 for add, 6 for remove.
    Parcel parcel = obtainAndWriteInterfaceToken();
    Codecs.writeStrongInterface(parcel, bundleCallback);
    parcel.writeStringArray(names);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(7, parcel);
  }
  
  public final void addDeviceCallback(BundleCallback bundleCallback, String[] names, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    Codecs.writeStrongInterface(parcel, bundleCallback);
    parcel.writeStringArray(names);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(5, parcel);
  }
  
  public final void removeDeviceCallback(BundleCallback bundleCallback, String[] names, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    Codecs.writeStrongInterface(parcel, bundleCallback);
    parcel.writeStringArray(names);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(6, parcel);
  }
}
