/*
 * Binder interface for events from a cast device controller: session and playback errors,
 * application status, device state, status info, volume, text and binary messages, and
 * per-namespace results.
 */
package cast.internal;

import android.os.IInterface;

import cast.ApplicationInfo;

/**
 * Each method matches one transaction code that DeviceControllerListenerStub dispatches.
 */
public interface DeviceControllerListener extends IInterface {
  void onVolumeChanged(int statusCode);
  
  void onMessageReceived(String namespace, String message);
  
  void onPlaybackError(int statusCode);
  
  void onDeviceStateChanged(DeviceState deviceState);
  
  void onApplicationStatusChanged(ApplicationInfo applicationInfo, String sessionId, String statusText, boolean launched);
  
  void onBinaryMessageReceived(String namespace, byte[] message);
  
  void onCustomResult(String namespace, long requestId, int statusCode);
  
  void onStatusInfoReceived(StatusInfo statusInfo);
  
  void onDisconnected(int statusCode);
  
  void onErrorCode(int errorCode);
  
  void onNamespaceResult(String namespace, long requestId);
  
  void onSessionError(int statusCode);
  
  void onRemoved(int sequenceNumber);
  
  void onVolumeSet(String namespace, double volume, boolean muted);
  
  void onStopped(int statusCode);
}
