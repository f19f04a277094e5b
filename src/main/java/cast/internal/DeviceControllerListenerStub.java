/*
 * Receiving side of DeviceControllerListener: dispatchTransaction maps each of fifteen transaction
 * codes to one listener method. For each code it reads that method's arguments from the parcel in
 * a fixed order and then calls the method. Unknown codes return false and touch nothing, while
 * every handled code returns true. The reply parcel is never written, so callers get no result
 * back.
 */
package cast.internal;

import android.os.Parcel;

import com.google.android.gms.internal.cast.Codecs;

import cast.ApplicationInfo;

public abstract class DeviceControllerListenerStub extends com.google.android.gms.internal.cast.BaseStub implements DeviceControllerListener {
  public DeviceControllerListenerStub() {
    super("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
  }
  
  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Case order does not matter, but each case reads its fields in the exact order the sender
    // wrote them, so changing a read type or order desynchronises every later field.
    switch (code) {
      default:
        return false;
      case 15: {
        int sequenceNumber = data.readInt();
        // Called after the last field of each case, before the listener runs.
        Codecs.enforceNoDataAvail(data);
        onRemoved(sequenceNumber);
        break;
      }
      case 14: {
        int statusCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onPlaybackError(statusCode);
        break;
      }
      case 13: {
        // Parcelable fields are built through Codecs.createParcelable with the type's CREATOR.
        DeviceState deviceState = Codecs.createParcelable(data, DeviceState.CREATOR);
        Codecs.enforceNoDataAvail(data);
        onDeviceStateChanged(deviceState);
        break;
      }
      case 12: {
        StatusInfo statusInfo = Codecs.createParcelable(data, StatusInfo.CREATOR);
        Codecs.enforceNoDataAvail(data);
        onStatusInfoReceived(statusInfo);
        break;
      }
      case 11: {
        // Codes 11 and 10 share the namespace-then-long-requestId prefix; code 10 adds an int
        // status code after it.
        String namespace = data.readString();
        long requestId = data.readLong();
        Codecs.enforceNoDataAvail(data);
        onNamespaceResult(namespace, requestId);
        break;
      }
      case 10: {
        String namespace = data.readString();
        long requestId = data.readLong();
        int statusCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onCustomResult(namespace, requestId, statusCode);
        break;
      }
      case 9: {
        int statusCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onStopped(statusCode);
        break;
      }
      case 8: {
        int statusCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onVolumeChanged(statusCode);
        break;
      }
      case 7: {
        int statusCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onDisconnected(statusCode);
        break;
      }
      case 6: {
        String namespace = data.readString();
        // createByteArray returns null when the sender wrote a null array, so the listener can
        // receive null.
        byte[] message = data.createByteArray();
        Codecs.enforceNoDataAvail(data);
        onBinaryMessageReceived(namespace, message);
        break;
      }
      case 5: {
        String namespace = data.readString();
        String message = data.readString();
        Codecs.enforceNoDataAvail(data);
        onMessageReceived(namespace, message);
        break;
      }
      case 4: {
        String namespace = data.readString();
        double volume = data.readDouble();
        // Booleans are read via Codecs.readBoolean rather than as a raw int.
        boolean muted = Codecs.readBoolean(data);
        Codecs.enforceNoDataAvail(data);
        onVolumeSet(namespace, volume, muted);
        break;
      }
      case 3: {
        int errorCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onErrorCode(errorCode);
        break;
      }
      case 2: {
        ApplicationInfo applicationInfo = Codecs.createParcelable(data, ApplicationInfo.CREATOR);
        String sessionId = data.readString();
        String statusText = data.readString();
        boolean launched = Codecs.readBoolean(data);
        Codecs.enforceNoDataAvail(data);
        onApplicationStatusChanged(applicationInfo, sessionId, statusText, launched);
        break;
      }
      case 1: {
        int statusCode = data.readInt();
        Codecs.enforceNoDataAvail(data);
        onSessionError(statusCode);
        break;
      }
    } 
    // Reached only by handled codes, since the default case returns earlier.
    return true;
  }
}
