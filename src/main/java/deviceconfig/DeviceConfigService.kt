/*
 * Lists the device operations that the method-call dispatcher hands off. Each one takes the
 * current activity and answers through the Flutter result, and most also receive the original
 * call.
 */
package deviceconfig

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

interface DeviceConfigService {

    /**
     * Takes no MethodCall, and the dispatcher passes none for this name.
     */
    fun readDeviceInfo(activity: Activity, result: MethodChannel.Result)

    fun readAppVersion(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun readBundleId(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun readAppName(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun readAppLocales(activity: Activity, result: MethodChannel.Result)

    fun readWakeLockState(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun setWakeLockState(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    /**
     * This method and the camera one match the signatures declared in CameraPermissionHandler.
     */
    fun handleGalleryPermission(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun handleCameraPermission(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun setDeviceOrientation(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun keepScreenOn(activity: Activity, call: MethodCall, result: MethodChannel.Result)

    fun openAppSettings(activity: Activity, call: MethodCall, result: MethodChannel.Result)
}
