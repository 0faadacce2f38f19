// Stand-in for the Flutter engine's activity binding: holds the activity and its listeners, and
// lets the host hand it the activity's permission and activity results.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener

class ActivityPluginBinding(val activity: Activity) {
    private val permissionListeners = mutableListOf<RequestPermissionsResultListener>()
    private val resultListeners = mutableListOf<ActivityResultListener>()

    fun addRequestPermissionsResultListener(listener: RequestPermissionsResultListener) {
        permissionListeners.add(listener)
    }

    fun removeRequestPermissionsResultListener(listener: RequestPermissionsResultListener) {
        permissionListeners.remove(listener)
    }

    fun addActivityResultListener(listener: ActivityResultListener) {
        resultListeners.add(listener)
    }

    fun removeActivityResultListener(listener: ActivityResultListener) {
        resultListeners.remove(listener)
    }

    /** Passes the answer to the listeners until one returns true, as the Flutter activity does. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        permissionListeners.toList().any { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }

    /**
     * Stops at the first listener returning true; Flutter's engine binding calls every listener
     * and ORs the results.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        resultListeners.toList().any { it.onActivityResult(requestCode, resultCode, data) }
}
