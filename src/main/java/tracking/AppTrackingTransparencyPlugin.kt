package tracking

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** AppTrackingTransparencyPlugin */
class AppTrackingTransparencyPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel for the communication between Flutter and native Android.
  ///
  /// Its handler is cleared when the plugin is detached from the Flutter Engine.
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the one used on the Dart side, or calls from Flutter never reach
    // this handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "app_tracking_transparency")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops further calls reaching this instance once the engine has let go
    // of it.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getTrackingAuthorizationStatus" -> {
        getTrackingAuthorizationStatus(result)
      }
      "requestTrackingAuthorization" -> {
        requestTrackingAuthorization(result)
      }
      "isPlatformSupported" -> {
        isPlatformSupported(result)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  // Fixed status code; tracking authorization is not supported on this platform.
  private fun getTrackingAuthorizationStatus(result: Result) {
    result.success(4)
  }

  private fun isPlatformSupported(result: Result) {
    // Lets Dart code skip the tracking calls entirely on this platform.
    result.success(false)
  }

  private fun requestTrackingAuthorization(result: Result) {
    // Returns the same fixed code as the status query and shows no prompt, so callers see no
    // change after requesting.
    result.success(4)
  }
}
