// Stand-in for Expo's expo.modules.ExpoModulesPackage: the autolinked package that creates the
// Expo modules named by ExpoModulesPackageList. They are reached through the "ExpoModulesCore"
// native module's appContext.registry, by their JS names.
package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.AppContext

class ExpoModulesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ExpoBridgeModule(reactContext))

  /**
   * Gives no view managers, so module views never reach the renderer through this package, while
   * Expo's package also returns the view managers of its modules' views.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

  class ExpoBridgeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val appContext = AppContext(reactContext).also { context ->
      ExpoModulesPackageList.getModulesList().forEach { context.registry.register(it.getDeclaredConstructor().newInstance()) }
    }

    override fun getName() = "ExpoModulesCore"
  }
}
