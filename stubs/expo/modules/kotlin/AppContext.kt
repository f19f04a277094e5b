// Stand-in for Expo's expo.modules.kotlin.AppContext: the React context, the module registry, the
// coroutine scopes, and the JS side of module events (the listeners added here).
package expo.modules.kotlin

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppContext(reactContext: ReactApplicationContext) {
  private val reactContextHolder = WeakReference(reactContext)
  private val eventListeners = CopyOnWriteArrayList<(String, String, Map<String, Any?>?) -> Unit>()

  val registry = ModuleRegistry(this)

  val reactContext: Context?
    get() = reactContextHolder.get()

  val backgroundCoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("expo.modules.BackgroundCoroutineScope"))

  /** The JS side: receives (module name, event name, body) of each event a module sends. */
  fun addEventListener(listener: (String, String, Map<String, Any?>?) -> Unit) {
    eventListeners.add(listener)
  }

  internal fun emit(module: Module, eventName: String, body: Map<String, Any?>?) {
    val name = registry.getModuleHolder(module)?.name ?: return
    eventListeners.forEach { it(name, eventName, body) }
  }
}
