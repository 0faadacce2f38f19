package filemanager

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

/**
 * Routes channel calls to a FileManagerService. Also receives the result of the create-document
 * picker, because that answer arrives through the activity rather than through the call.
 */
internal class FileManagerMethodHandler(private val fileManager: FileManagerService) :
    ActivityAwareHandler,
    MethodCallHandler,
    ActivityResultListener {

    companion object {
        /**
         * The request code that MediaStoreFileManager.selectDestination passes to
         * startActivityForResult, so the picker's result is matched here.
         */
        internal const val CREATE_DOCUMENTS_OPERATION_CODE = 10001

        /**
         * Any method name not listed here is answered with notImplemented.
         */
        private fun dispatchCall(call: MethodCall, handler: FileManagerMethodHandler, result: Result, activity: Activity) {
            when (call.method) {
                "canSaveFileToDownloadsDirectory" -> {
                    handler.fileManager.canSaveToDownloads(call, result)
                }
                "saveFileToDownloadsDirectory" -> {
                    handler.fileManager.saveFileToDownloads(activity, call, result)
                }
                "selectDestination" -> {
                    handler.fileManager.selectDestination(activity, call, result)
                }
                "saveFileByUri" -> {
                    handler.fileManager.saveFileByUri(activity, call, result)
                }
                else -> result.notImplemented()
            }
        }
    }

    private var activityBinding: ActivityPluginBinding? = null
    private lateinit var pendingResult: Result

    /**
     * A null binding unregisters the listener from the binding it was added to and drops it, so
     * calls after detach are answered "Activity is not attached".
     */
    override fun bindActivity(binding: ActivityPluginBinding?) {
        if (binding == null) {
            activityBinding?.removeActivityResultListener(this)
            activityBinding = null
        } else {
            activityBinding = binding
            binding.addActivityResultListener(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var isHandled = false

        // Only a create-document result is handled. Other request codes return false so other
        // listeners can see them.
        if (requestCode == CREATE_DOCUMENTS_OPERATION_CODE) {
            val destinationUri: String? = if (resultCode == Activity.RESULT_OK) data?.data?.toString() else null

            // A cancelled picker, or an OK result with no uri, is reported as an error on the
            // pending call but still returns false.
            if (destinationUri.isNullOrBlank()) {
                pendingResult.error("selectDestination", "Destination is not selected", null)
            } else {
                isHandled = true
                pendingResult.success(destinationUri)
            }
        }

        return isHandled
    }

    /**
     * The channel uses a background task queue, so this runs off the main thread.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (activityBinding == null) {
            result.error(call.method, "Activity is not attached", null)
            return
        }

        val activity: Activity = activityBinding!!.activity

        // Stored for selectDestination only, whose picker answer arrives later through it, so
        // other calls made while the picker is open do not take its place.
        if (call.method == "selectDestination") pendingResult = result

        // Work is posted to the main looper because starting activities and touching the activity
        // must happen on the UI thread.
        Handler(Looper.getMainLooper())
            .post {
                dispatchCall(call, this@FileManagerMethodHandler, result, activity)
            }
    }
}
