/*
 * Read-only settings for the network layer: feature flags such as signing, encryption,
 * compression, retry and failover; timeouts; size and count limits; addresses and ports; identity
 * strings; and the accepted DialectVersion range. No method here sets a value, so any change must
 * come from the implementation. Units of the timeout and size values are not fixed by this
 * interface.
 */
package net;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.List;
import java.util.TimeZone;

import jcifs.DialectVersion;

public interface NetConfig {
  boolean isSigningEnabled();
  boolean isEncryptionEnabled();
  InetAddress[] getAddresses();
  boolean isSigningRequired();
  SecureRandom getRandom();
  boolean isUnicodeEnabled();
  boolean isCompressionEnabled();
  boolean isKeepAliveEnabled();
  boolean isRetryEnabled();
  boolean isFailoverEnabled();
  boolean isStrictMode();
  int getSessionTimeout();
  int getMaxConnections();
  int getMaxRetries();
  int getReadTimeout();
  String getDomain();
  /**
   * Looks up a flag by name, in addition to the fixed flags declared here.
   */
  boolean isEnabled(String s);
  int getWriteTimeout();
  boolean isCachingEnabled();
  long getCacheTimeout();
  int getConnectTimeout();
  long getIdleTimeout();
  int getPort();
  int getBufferSize();
  TimeZone getTimeZone();
  InetAddress getLocalAddress();
  InetAddress getRemoteAddress();
  boolean isDebugEnabled();
  int getMaxPendingRequests();
  int getMaxMessageSize();
  String getUserName();
  boolean isAnonymousAllowed();
  boolean isGuestAllowed();
  int getSendBufferSize();
  int getReceiveBufferSize();
  byte[] getClientId();
  int getLocalPort();
  boolean isLargeReadEnabled();
  int getMaxReadSize();
  int getMaxWriteSize();
  int getTransactionSize();
  boolean isLargeWriteEnabled();
  int getRetryDelay();
  String getEncoding();
  String getPassword();
  String getMachineName();
  int getListSize();
  boolean isReferralEnabled();
  String getOsName();
  String getClientName();
  boolean isBroadcastEnabled();
  int getLookupTimeout();
  boolean isPoolingEnabled();
  String getWorkstation();
  int getFlags();
  /**
   * Raw List with no declared element type, so callers must cast each element they read.
   */
  List getLookupOrder();
  int getCapabilities();
  String getRealm();
  String getClientVersion();
  boolean isNotificationEnabled();
  boolean isTracingEnabled();
  String getServerName();
  /**
   * With getMaximumLevel, gives the lower and upper DialectVersion bounds.
   */
  DialectVersion getMinimumLevel();
  DialectVersion getMaximumLevel();
  String getNetworkName();
  boolean isIpv6Enabled();
  int getQueueLength();
  int getMaxSessions();
  InetAddress getBroadcastAddress();
  int getMaxThreads();
  int getMaxTrees();
  int getMaxCacheSize();
  int getCompatibilityLevel();
  int indexOf(String s);
  boolean isLegacyMode();
}
