/*
 * Binder interface whose single method receives a Bundle together with its ApiMetadata.
 */
package cast.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.ApiMetadata;

public interface BundleCallback extends IInterface {
  void deliver(Bundle bundle, ApiMetadata apiMetadata);
}
