// Stand-in for Expo's expo.modules.kotlin.views.ExpoView: the base of a module's native view.
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext

open class ExpoView(context: Context, appContext: AppContext) : LinearLayout(context)
