/*
 * On engine attach, builds a DeviceControlHandler from a CameraPermissionHandlerImpl and an
 * OrientationSetterImpl, wraps it in a DeviceConfigHandler and sets that as the channel's handler.
 * Activity lifecycle callbacks forward the binding, or null, to that handler's bindActivity.
 * Detaching and reattaching for configuration changes reuse the plain detach and attach paths.
 */
package deviceconfig

import filemanager.ActivityAwareHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter plugin that opens the "device_configuration" channel and passes the activity
 * binding on to the method call handler.
 */
class DeviceConfigPlugin : FlutterPlugin, ActivityAware {
    /**
     * Assigned in onAttachedToEngine, so the activity callbacks that use it rely on engine attach
     * having run first.
     */
    private lateinit var methodCallHandler: ActivityAwareHandler

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "device_configuration")
        val deviceConfigService = DeviceControlHandler(
            permissionService = CameraPermissionHandlerImpl(),
            deviceOrientationService = OrientationSetterImpl()
        )
        val handler = DeviceConfigHandler(service = deviceConfigService)
        channel.setMethodCallHandler(handler)
        methodCallHandler = handler
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the channel's handler first stops further calls from reaching the handler once
        // its activity binding is dropped.
        channel.setMethodCallHandler(null)
        methodCallHandler.bindActivity(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        methodCallHandler.bindActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        methodCallHandler.bindActivity(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }
}
