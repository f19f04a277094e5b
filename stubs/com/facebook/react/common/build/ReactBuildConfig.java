// Stand-in for React Native's com.facebook.react.common.build.ReactBuildConfig: the build's flags,
// off as in a release build; a caller may switch them.
package com.facebook.react.common.build;

public final class ReactBuildConfig {
  public static boolean IS_INTERNAL_BUILD = false;
  public static boolean UNSTABLE_ENABLE_MINIFY_LEGACY_ARCHITECTURE = false;

  private ReactBuildConfig() {}
}
