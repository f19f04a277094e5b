package app.ftp

import expo.modules.kookit.ReactNativeKookitView
import java.net.URL

/**
 * Loads the given URL into the view's web view.
 */
val ViewUrlLoader = fun(view: ReactNativeKookitView, url: URL) {
  // loadUrl takes a String, so the URL passes in its string form.
  view.webView.loadUrl(url.toString())
}
