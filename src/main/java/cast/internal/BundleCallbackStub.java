/*
 * Receiving side of BundleCallback that turns incoming binder transactions into deliver calls.
 */
package cast.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.internal.cast.Codecs;

public abstract class BundleCallbackStub extends com.google.android.gms.internal.cast.BaseStub implements BundleCallback {
  public BundleCallbackStub() {
    super("com.google.android.gms.cast.internal.IBundleCallback");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Only code 1 is handled; any other code returns false without reading the data.
    switch (code) {
      case 1:
        // Fields are read in the sender's order, the Bundle first and then the ApiMetadata;
        // swapping them would misread the parcel.
        Bundle receiverAppBundle = Codecs.createParcelable(data, Bundle.CREATOR);
        ApiMetadata apiMetadata = Codecs.createParcelable(data, ApiMetadata.CREATOR);
        Codecs.enforceNoDataAvail(data);
        deliver(receiverAppBundle, apiMetadata);
        return true;
    } 
    return false;
  }
}
