// Stand-in for Expo's expo.modules.splashscreen.SplashScreenManager: the splash screen shown while
// the app starts. There is no splash view here; it records the activity it was registered on.
package expo.modules.splashscreen

import android.app.Activity
import java.lang.ref.WeakReference

object SplashScreenManager {
  private var activity = WeakReference<Activity>(null)

  @JvmStatic
  fun registerOnActivity(activity: Activity) {
    this.activity = WeakReference(activity)
  }
}
