/*
 * The web view is built with the view's context and added once, at construction, matching the
 * parent on both axes. It is a public val, so other code can reach it.
 */
package expo.modules.kookit

import android.content.Context
import android.webkit.WebView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

/** The module's view: a web view that fills it and shows the page of the `url` prop. */
class ReactNativeKookitView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
    val webView = WebView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
}
