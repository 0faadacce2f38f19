/*
 * Connects the "system_file_manager" method channel to a FileManagerMethodHandler backed by
 * MediaStoreFileManager, and keeps the handler's activity binding in step with the plugin
 * lifecycle. Engine attach builds the channel and handler. Activity attach and reattach pass the
 * binding on, and every detach passes null. Engine attach must run before the activity callbacks,
 * since both fields are lateinit.
 */
package filemanager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec

class FileManagerPlugin : FlutterPlugin, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var methodCallHandler: ActivityAwareHandler

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        // Calls arrive on a background queue, and the handler then posts each one to the main
        // looper.
        val channelTaskQueue: BinaryMessenger.TaskQueue? = binding.binaryMessenger.makeBackgroundTaskQueue()
        channel = MethodChannel(
            binding.binaryMessenger,
            "system_file_manager",
            StandardMethodCodec.INSTANCE,
            channelTaskQueue
        )

        val mediaStoreFileManager: MediaStoreFileManager = MediaStoreFileManager()
        val fileManagerMethodHandler = FileManagerMethodHandler(mediaStoreFileManager)

        channel.setMethodCallHandler(fileManagerMethodHandler)
        methodCallHandler = fileManagerMethodHandler
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        methodCallHandler.bindActivity(binding)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Unbinding first removes the result listener from the activity before the channel stops
        // routing calls.
        methodCallHandler.bindActivity(null)
        channel.setMethodCallHandler(null)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A config change is treated as a full detach, and reattach binds the new activity.
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        methodCallHandler.bindActivity(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }
}
