/*
 * Sets up the app's React Native host and forwards application lifecycle events to Expo modules.
 * The host is built lazily from the autolinked package list through the Expo factory and is
 * returned by getReactHost. onCreate sets the release level, loads React Native, notifies the Expo
 * dispatcher, and then turns on WebView debugging only when the app is debuggable. Configuration
 * changes are passed on to the same dispatcher.
 */
package com.quasatia.expo

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.webkit.WebView
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

    /**
     * Built once, on the first call to getReactHost().
     */
    private val reactNativeHost: ReactHost by lazy {
        createReactNativeHost(this)
    }

    companion object {
        private fun createReactNativeHost(application: MainApplication): ReactHost =
            ExpoReactHostFactory.getDefaultReactHost(
                application.applicationContext,
                PackageList(application).packages,
            )
    }

    override fun getReactHost(): ReactHost = reactNativeHost

    override fun onCreate() {
        super.onCreate()
        // "stable".uppercase() gives "STABLE", so valueOf normally resolves directly. The catch
        // falls back to STABLE only if that name matches no enum constant.
        DefaultNewArchitectureEntryPoint.releaseLevel = try {
            ReleaseLevel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
            ReleaseLevel.STABLE
        }
        ReactNativeApplicationEntryPoint.loadReactNative(this)
        // React Native is loaded before Expo modules are told that the application was created.
        ApplicationLifecycleDispatcher.onApplicationCreate(this)

        // WebView debugging only in debuggable builds
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }
}
