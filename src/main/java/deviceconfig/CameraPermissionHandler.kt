/*
 * Declares the two calls that answer a Flutter request about camera or gallery access for an
 * activity, each replying through its result.
 */
package deviceconfig

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Interface for handling camera and gallery permissions requests.
 */
interface CameraPermissionHandler {
    fun handleCameraPermission(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun handleGalleryPermission(activity: Activity, call: MethodCall, result: MethodChannel.Result)
}
