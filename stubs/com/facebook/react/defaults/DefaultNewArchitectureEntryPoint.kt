// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint: the
// New Architecture switches.
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  @JvmStatic var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE

  @JvmStatic val fabricEnabled: Boolean = true

  @JvmStatic val bridgelessEnabled: Boolean = true
}
