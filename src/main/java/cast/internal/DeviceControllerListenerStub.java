package cast.internal;

import android.os.Parcel;

import com.google.android.gms.internal.cast.f0_2;

import cast.ApplicationInfo;

/**
 * Receives ICastDeviceControllerListener calls and sends each code to one listener method. The
 * descriptor must match the sender's.
 */
public abstract class DeviceControllerListenerStub extends com.google.android.gms.internal.cast.K_2 implements DeviceControllerListener {
  public DeviceControllerListenerStub() {
    super("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
  }
  
  @Override
  protected final boolean u4(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      // Unknown codes return false; every handled code breaks out to return true.
      default:
        return false;
      case 15: {
        // Several codes carry just one int, so only the code decides which method gets it.
        int sequenceNumber = data.readInt();
        f0_2.f(data);
        onRemoved(sequenceNumber);
        break;
      }
      case 14: {
        int statusCode = data.readInt();
        f0_2.f(data);
        onPlaybackError(statusCode);
        break;
      }
      case 13: {
        DeviceState deviceState = (DeviceState)f0_2.b(data, DeviceState.CREATOR);
        f0_2.f(data);
        onDeviceStateChanged(deviceState);
        break;
      }
      case 12: {
        StatusInfo statusInfo = (StatusInfo)f0_2.b(data, StatusInfo.CREATOR);
        f0_2.f(data);
        onStatusInfoReceived(statusInfo);
        break;
      }
      case 11: {
        // Namespace, then request id. Codes 10 and 11 share this prefix, and 10 adds a status int.
        String namespace = data.readString();
        long requestId = data.readLong();
        f0_2.f(data);
        onNamespaceResult(namespace, requestId);
        break;
      }
      case 10: {
        String namespace = data.readString();
        long requestId = data.readLong();
        int statusCode = data.readInt();
        f0_2.f(data);
        onCustomResult(namespace, requestId, statusCode);
        break;
      }
      case 9: {
        int statusCode = data.readInt();
        f0_2.f(data);
        onStopped(statusCode);
        break;
      }
      case 8: {
        int statusCode = data.readInt();
        f0_2.f(data);
        onVolumeChanged(statusCode);
        break;
      }
      case 7: {
        int statusCode = data.readInt();
        f0_2.f(data);
        onDisconnected(statusCode);
        break;
      }
      case 6: {
        String namespace = data.readString();
        // The payload arrives as a byte array, whereas code 5 carries its message as a String.
        byte[] message = data.createByteArray();
        f0_2.f(data);
        onBinaryMessageReceived(namespace, message);
        break;
      }
      case 5: {
        String namespace = data.readString();
        String message = data.readString();
        f0_2.f(data);
        onMessageReceived(namespace, message);
        break;
      }
      case 4: {
        String namespace = data.readString();
        double volume = data.readDouble();
        boolean muted = f0_2.a(data);
        f0_2.f(data);
        onVolumeSet(namespace, volume, muted);
        break;
      }
      case 3: {
        int errorCode = data.readInt();
        f0_2.f(data);
        onErrorCode(errorCode);
        break;
      }
      case 2: {
        // Fields are read in the sender's order: application info, session id, status text, then
        // the launched flag. Reordering them would shift every later value.
        ApplicationInfo applicationInfo = (ApplicationInfo)f0_2.b(data, ApplicationInfo.CREATOR);
        String sessionId = data.readString();
        String statusText = data.readString();
        boolean launched = f0_2.a(data);
        f0_2.f(data);
        onApplicationStatusChanged(applicationInfo, sessionId, statusText, launched);
        break;
      }
      case 1: {
        int statusCode = data.readInt();
        f0_2.f(data);
        onSessionError(statusCode);
        break;
      }
    } 
    return true;
  }
}
