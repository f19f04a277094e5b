// Stand-in for SoLoader's com.facebook.soloader.SoFileLoader (native library loading).
package com.facebook.soloader;

public interface SoFileLoader {}
