// Stand-in for Expo's module definition DSL (Name, Events, Function, AsyncFunction). Arguments
// from JS are converted to the declared parameter types; a trailing Promise parameter receives the
// call's promise, otherwise the body's result resolves it.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise
import expo.modules.kotlin.views.ViewDefinition
import expo.modules.kotlin.views.ViewDefinitionBuilder
import java.net.URL
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class ModuleDefinitionData(
  val name: String?,
  val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>,
  val syncFunctions: Map<String, (List<Any?>) -> Any?>,
  val viewDefinition: ViewDefinition<*>? = null,
)

inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().also(block).build()

class ModuleDefinitionBuilder {
  private var name: String? = null
  private var viewDefinition: ViewDefinition<*>? = null
  val asyncFunctions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()
  val syncFunctions = LinkedHashMap<String, (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  /** Events are sent by name through the app context; nothing here needs the list. */
  fun Events(vararg events: String) {}

  fun <T : android.view.View> View(viewClass: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
    viewDefinition = ViewDefinitionBuilder(viewClass).also(block).build()
  }

  fun build() = ModuleDefinitionData(name, asyncFunctions, syncFunctions, viewDefinition)

  /** Registers a body whose parameters have the given types. */
  fun register(name: String, types: List<KType>, async: Boolean, body: (Array<Any?>) -> Any?) {
    val takesPromise = async && types.lastOrNull()?.classifier == Promise::class
    val jsCount = if (takesPromise) types.size - 1 else types.size
    fun arguments(args: List<Any?>): Array<Any?> {
      require(args.size <= jsCount) { "Function '$name' takes $jsCount arguments, got ${args.size}" }
      return Array(jsCount) { i -> convert(args.getOrNull(i), types[i], i) }
    }
    if (async) {
      asyncFunctions[name] = { args, promise ->
        if (takesPromise) body(arguments(args) + promise) else promise.resolve(body(arguments(args)))
      }
    } else {
      syncFunctions[name] = { args -> body(arguments(args)) }
    }
  }

  inline fun <reified R> Function(name: String, crossinline body: () -> R) =
    register(name, emptyList(), false) { body() }

  inline fun <reified R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R) =
    register(name, listOf(typeOf<P0>()), true) { body(it[0] as P0) }

  inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
    register(name, listOf(typeOf<P0>(), typeOf<P1>()), true) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2) -> R,
  ) = register(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>()), true) {
    body(it[0] as P0, it[1] as P1, it[2] as P2)
  }

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R,
  ) = register(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>()), true) {
    body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
  }
}

/** Converts a JS value to the declared parameter type. */
fun convert(value: Any?, type: KType, index: Int): Any? {
  if (value == null) {
    require(type.isMarkedNullable) { "Argument $index cannot be null" }
    return null
  }
  val kClass = type.classifier as? KClass<*> ?: return value
  // Only a String given for a URL parameter is converted; any other value must already be an
  // instance of the parameter's class, so a Double given for an Int parameter fails here, while
  // Expo's converters turn JS numbers into Int, Long or Float.
  return when {
    kClass == URL::class && value is String -> URL(value)
    kClass.isInstance(value) -> value
    else -> throw IllegalArgumentException("Argument $index: expected ${kClass.simpleName}, got ${value::class.simpleName}")
  }
}
