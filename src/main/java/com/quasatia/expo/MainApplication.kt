package com.quasatia.expo

import android.app.Application
import android.content.res.Configuration
import android.webkit.WebView
import com.facebook.react.M_2
import com.facebook.react.PackageList
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.w_2
import com.facebook.react.z_2
import W9.a_2
import W9.h_2
import w4.d_2

class MainApplication : Application(), w_2 {

    /**
     * Built once, on the first call to c().
     */
    private val reactNativeHost: z_2 by lazy {
        createReactNativeHost(this)
    }

    companion object {
        private fun createReactNativeHost(application: MainApplication): z_2 =
            h_2.b(
                application.applicationContext,
                PackageList(application).packages,
            )
    }

    override fun c(): z_2 = reactNativeHost

    override fun onCreate() {
        super.onCreate()
        // "stable".uppercase() gives "STABLE". If valueOf throws, the STABLE constant is used.
        DefaultNewArchitectureEntryPoint.releaseLevel = try {
            d_2.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
            d_2.STABLE
        }
        M_2.a(this)
        a_2.b(this)

        // Enable WebView debugging for all builds
        WebView.setWebContentsDebuggingEnabled(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards every configuration change after the platform has handled it.
        a_2.c(this, newConfig)
    }
}
