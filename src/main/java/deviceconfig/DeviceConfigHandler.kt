/*
 * Dispatches Flutter method calls by name to a DeviceConfigService. It replies with an error while
 * no activity is attached, and with notImplemented for any name it does not route. It also listens
 * for Android permission results on the attached activity binding and republishes those with
 * request code 101 on PermissionEventBus, where CameraPermissionHandlerImpl waits for them.
 * bindActivity must be given a binding before calls can succeed, and passing null detaches the
 * listener again.
 */
package deviceconfig

import filemanager.ActivityAwareHandler
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class DeviceConfigHandler(private val service: DeviceConfigService) : MethodChannel.MethodCallHandler,
    PluginRegistry.RequestPermissionsResultListener, ActivityAwareHandler {

    /**
     * Set and cleared only through bindActivity; while it is null, every method call fails before
     * dispatch.
     */
    private var activityBinding: ActivityPluginBinding? = null

    private var pendingResult: MethodChannel.Result? = null

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Copied to a local so the null check and the later use read the same binding, which a
        // mutable property would not guarantee.
        val binding = activityBinding
        if (binding == null) {
            result.error(call.method, "Activity is not attached", null)
            return
        }
        val activity = binding.activity

        pendingResult = result

        // The request and check names for camera and gallery reach the same service method, so
        // each pair behaves the same here.
        when (call.method) {
            "requestGallery" -> service.handleGalleryPermission(activity, call, result)
            "checkGallery" -> service.handleGalleryPermission(activity, call, result)
            "checkCamera" -> service.handleCameraPermission(activity, call, result)
            "requestCamera" -> service.handleCameraPermission(activity, call, result)
            "setDeviceOrientation" -> service.setDeviceOrientation(activity, call, result)
            "setWakeLockState" -> service.setWakeLockState(activity, call, result)
            "getWakeLockState" -> service.readWakeLockState(activity, call, result)
            "keepBrightnessOn" -> service.keepScreenOn(activity, call, result)
            "getAppName" -> service.readAppName(activity, call, result)
            "getBundleId" -> service.readBundleId(activity, call, result)
            "getAppVersion" -> service.readAppVersion(activity, call, result)
            "getAppLocales" -> service.readAppLocales(activity, result)
            "getDeviceInformation" -> service.readDeviceInfo(activity, result)
            "openSettings" -> service.openAppSettings(activity, call, result)

            "setBrightness" -> result.notImplemented()
            "getBrightness" -> result.notImplemented()
            "startAudioSession" -> result.notImplemented()
            "endAudioSession" -> result.notImplemented()
            "setVolume" -> result.notImplemented()
            "getVolume" -> result.notImplemented()

            // Permissions
            "requestAudio" -> result.notImplemented()
            "checkAudio" -> result.notImplemented()
            "requestLocation" -> result.notImplemented()
            "checkLocation" -> result.notImplemented()

            // Any other call results in this
            else -> result.notImplemented()
        }
    }

    /**
     * Claims only request code 101, the code CameraPermissionHandlerImpl passes to
     * ActivityCompat.requestPermissions. Returning false for other codes leaves them to the
     * binding's other listeners.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean {
        return when (requestCode) {
            101 -> {
                // The grant results array keeps the order of the requested permissions, so
                // subscribers that read the first entry get the first permission asked for.
                PermissionEventBus.post(PermissionServiceEvent(requestCode, grantResults))
                true
            }
            else -> false
        }
    }

    /**
     * On null, the listener is removed from the old binding before the field is cleared, because
     * afterwards nothing refers to that binding. A non-null binding is stored and this handler is
     * registered on it.
     */
    override fun bindActivity(binding: ActivityPluginBinding?) {
        if (binding == null) {
            activityBinding?.removeRequestPermissionsResultListener(this)
            activityBinding = null
        } else {
            activityBinding = binding
            binding.addRequestPermissionsResultListener(this)
        }
    }
}
