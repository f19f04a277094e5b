package com.quasatia.expo

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import keyintercept.VolumeKeyHandler
import app.ftp.VolumeKeyInterceptActivity
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import java.io.File
import java.io.FileOutputStream

class MainActivity : ReactActivity(), VolumeKeyInterceptActivity {
    private var listener: ((Map<String, Any?>) -> Unit)? = null
    private var keyInterceptEnabled = false
    override fun setKeyEventListener(listener: ((Map<String, Any?>) -> Unit)?) {
        this.listener = listener
    }

    override fun setKeyInterceptEnabled(enabled: Boolean) {
        keyInterceptEnabled = enabled
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        if (keyInterceptEnabled && VolumeKeyHandler.handleKeyEvent(this, event, listener)) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }

    override fun invokeDefaultOnBackPressed() {
        // On API 30 and below, back sends the task to the background instead of finishing it. The
        // default handling runs only if the move fails.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (!moveTaskToBack(false)) {
                super.invokeDefaultOnBackPressed()
            }
        } else {
            super.invokeDefaultOnBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreenManager.registerOnActivity(this)
        
        // Handle content URIs by copying them to the app cache.
        intent?.let { importContentUri(it) }


        // Saved state is passed as null, so a recreated activity starts fresh. The intent data is
        // rewritten above this call, so anything reading the intent during start-up sees the local
        // file URI.
        super.onCreate(null)
    }

    /**
     * Copies a content URI to the app's cache directory.
     * Modifies the intent data to point to the local file URI.
     */
    private fun importContentUri(intent: Intent) {
        // Any failure is logged, and the intent keeps its original content URI because the data is
        // replaced last.
        try {
            val action = intent.action
            // Only VIEW intents are copied. Any other action, or missing data, leaves the intent
            // untouched.
            val uri = (if (action == Intent.ACTION_VIEW) intent.data else null) ?: return
            if (uri.scheme != "content") return

            val tempDir = File(cacheDir, "temp")
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }

            // Try to get original filename from ContentResolver
            var fileName: String? = null
            
            try {
                // A failed or empty name lookup falls through to the fallback below.
                contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex("_display_name")
                        if (nameIndex != -1) {
                            fileName = cursor.getString(nameIndex)
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
            
            // Fallback to path segment or timestamp if query failed
            if (fileName == null) {
                // Keeps the text after the last '/' and then after the last '%', so "a/b%c.epub"
                // becomes "c.epub".
                fileName = uri.lastPathSegment?.substringAfterLast('/')?.substringAfterLast('%')
                    ?: "imported_file_${System.currentTimeMillis()}"
            }

            // Sanitize filename
            fileName = fileName!!.replace(Regex("[\\/:*?\"<>|]"), "_")
            // Catches empty or whitespace-only names, which the character replacement leaves
            // blank.
            if (fileName.isBlank()) {
                 fileName = "imported_file_${System.currentTimeMillis()}"
            }

            // A file with the same name already in temp is overwritten.
            val tempFile = File(tempDir, fileName)

            contentResolver.openInputStream(uri)?.use { inputStream ->
                FileOutputStream(tempFile).use { outputStream ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read == -1) break
                        outputStream.write(buffer, 0, read)
                    }
                    outputStream.flush()
                }
            }
            
            Log.i("MainActivity", "Copied content URI to: ${tempFile.absolutePath}")

            val fileUri = Uri.fromFile(tempFile)
            if (action == Intent.ACTION_VIEW) {
                intent.data = fileUri
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "Failed to copy content URI: ${e.message}")
        }
    }

    override fun onNewIntent(intent: Intent) {
        // A file opened while the activity is already running is copied the same way as at launch,
        // before the intent is handed on.
        importContentUri(intent)
        super.onNewIntent(intent)
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegateWrapper(
            this,
            true,
            object : DefaultReactActivityDelegate(
                this,
                mainComponentName,
                DefaultNewArchitectureEntryPoint.fabricEnabled
            ) {}
        )
  }
