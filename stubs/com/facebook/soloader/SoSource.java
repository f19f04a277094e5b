// Stand-in for SoLoader's com.facebook.soloader.SoSource (a place native libraries come from).
package com.facebook.soloader;

public abstract class SoSource {}
