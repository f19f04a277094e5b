// Stand-in for Expo's expo.modules.kotlin.ModuleHolder: a module with its definition, called by
// function name as JS calls it.
package expo.modules.kotlin

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

class ModuleHolder(val module: Module) {
  val definition: ModuleDefinitionData by lazy { module.definition() }

  val name: String
    get() = definition.name ?: module.javaClass.simpleName

  /** Calls an async function; the promise settles when the function's body does. */
  fun call(methodName: String, args: List<Any?>, promise: Promise) {
    val function = definition.asyncFunctions[methodName]
      ?: return promise.reject("ERR_METHOD_NOT_FOUND", "Method '$methodName' of '$name' not found", null)
    try {
      function(args, promise)
    } catch (e: Exception) {
      promise.reject("ERR_FUNCTION_CALL", e.message, e)
    }
  }

  /** Calls a synchronous function and returns its result. */
  fun callSync(methodName: String, args: List<Any?>): Any? {
    val function = definition.syncFunctions[methodName]
      ?: throw IllegalArgumentException("Function '$methodName' of '$name' not found")
    return function(args)
  }
}
