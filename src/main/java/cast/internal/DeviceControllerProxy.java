/*
 * Client-side proxy for a remote device controller. Each method obtains a parcel already carrying
 * the interface token, writes its arguments in a fixed order, writes ApiMetadata last and sends it
 * as a one-way transaction with a method-specific code, so nothing is returned. The codes and
 * field order must match what the remote side reads; changing either misroutes or misparses the
 * call.
 */
package cast.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.internal.cast.Codecs;

import cast.ChannelInfo;
import cast.ChannelOptions;

public final class DeviceControllerProxy extends com.google.android.gms.internal.cast.BaseProxy implements IInterface {
  DeviceControllerProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.cast.internal.ICastDeviceController");
  }
  
  public final void setVolume(double volume, double deltaVolume, boolean muted, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeDouble(volume);
    parcel.writeDouble(deltaVolume);
    // Booleans are encoded as int 1 or 0 throughout this class; for example muted=true writes 1.
    parcel.writeInt(muted ? 1 : 0);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(7, parcel);
  }
  
  /**
   * Code 8 writes a flag first, then the double, then a second flag, so its layout differs from
   * setVolume despite similar arguments.
   */
  public final void setMuteAndVolume(boolean muted, double volume, boolean enabled, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeInt(muted ? 1 : 0);
    parcel.writeDouble(volume);
    parcel.writeInt(enabled ? 1 : 0);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(8, parcel);
  }
  
  /**
   * Code 9 writes the two strings in argument order, data before namespace, followed by the long
   * requestId.
   */
  public final void sendMessage(String data, String namespace, long requestId, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeString(data);
    parcel.writeString(namespace);
    parcel.writeLong(requestId);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(9, parcel);
  }
  
  /**
   * removeNamespace (code 11) and unregisterChannel (code 12) send identical layouts, a single
   * namespace string plus metadata, and differ only by code.
   */
  public final void removeNamespace(String namespace, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeString(namespace);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(11, parcel);
  }
  
  public final void unregisterChannel(String namespace, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeString(namespace);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(12, parcel);
  }
  
  public final void attachChannel(String namespace, ChannelInfo channelInfo, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeString(namespace);
    // ChannelInfo is written as a parcelable between the namespace and the metadata.
    Codecs.writeParcelable(parcel, channelInfo);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(13, parcel);
  }
  
  public final void launchApplication(String data, String namespace, ChannelOptions channelOptions, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeString(data);
    parcel.writeString(namespace);
    Codecs.writeParcelable(parcel, channelOptions);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(14, parcel);
  }
  
  /**
   * getStatus, disconnect and connect send only the metadata, under codes 17, 19 and 1.
   */
  public final void getStatus(ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(17, parcel);
  }
  
  public final void registerListener(DeviceControllerListener deviceControllerListener, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    // Code 18 passes the listener as an interface object rather than as data, written before the
    // metadata.
    Codecs.writeStrongInterface(parcel, deviceControllerListener);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(18, parcel);
  }
  
  public final void disconnect(ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(19, parcel);
  }
  
  public final void connect(ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(1, parcel);
  }
  
  /**
   * Code 5 sends one string, then the metadata.
   */
  public final void joinApplication(String data, ApiMetadata apiMetadata) {
    Parcel parcel = obtainAndWriteInterfaceToken();
    parcel.writeString(data);
    Codecs.writeParcelable(parcel, apiMetadata);
    transactOneway(5, parcel);
  }
}
