// Stand-in for Expo's expo.modules.kotlin.ModuleRegistry: the Expo modules of one app context,
// by JS name.
package expo.modules.kotlin

import expo.modules.kotlin.modules.Module

class ModuleRegistry(private val appContext: AppContext) {
  private val holders = LinkedHashMap<String, ModuleHolder>()

  fun register(module: Module) {
    module.appContext = appContext
    val holder = ModuleHolder(module)
    holders[holder.name] = holder
  }

  fun getModuleHolder(name: String): ModuleHolder? = holders[name]

  fun getModuleHolder(module: Module): ModuleHolder? = holders.values.firstOrNull { it.module === module }
}
