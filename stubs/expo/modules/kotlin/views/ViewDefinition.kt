// Stand-in for Expo's view definition (View { Prop(...) }): creates the module's view as the
// renderer does and sets its props by name, converting JS values to the declared types.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.convert
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class ViewDefinition<T : View>(val viewClass: KClass<T>, val props: Map<String, (T, Any?) -> Unit>) {
  fun createView(context: Context, appContext: AppContext): T =
    viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

  fun setProp(view: View, name: String, value: Any?) {
    val prop = props[name] ?: throw IllegalArgumentException("Prop '$name' of ${viewClass.simpleName} not found")
    prop(view as T, value)
  }
}

class ViewDefinitionBuilder<T : View>(private val viewClass: KClass<T>) {
  val props = LinkedHashMap<String, (T, Any?) -> Unit>()

  inline fun <reified P> Prop(name: String, crossinline body: (T, P) -> Unit) {
    val type = typeOf<P>()
    // Uses the same narrow convert as functions, so a Double set on an Int prop is rejected,
    // unlike Expo's prop converters.
    props[name] = { view, value -> body(view, convert(value, type, 0) as P) }
  }

  fun build() = ViewDefinition(viewClass, props)
}
