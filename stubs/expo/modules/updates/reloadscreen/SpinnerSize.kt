// Stand-in for expo-updates' expo.modules.updates.reloadscreen.SpinnerSize: the size of the reload
// screen's spinner.
package expo.modules.updates.reloadscreen

enum class SpinnerSize { SMALL, MEDIUM, LARGE }
