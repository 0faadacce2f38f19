package deviceconfig

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Implementation of the [CameraPermissionHandler] interface that manages camera permission requests
 * and responses using a reactive event bus for handling permission outcomes.
 */
class CameraPermissionHandlerImpl : CameraPermissionHandler {

    // Subscription handler to manage the lifecycle of permission responses.
    private var pendingSubscription: Disposable? = null

    /**
     * Handles camera permission requests and processes results when permissions have already been granted.
     *
     * @param activity The current activity context.
     * @param call The method call that triggered the permission request.
     * @param result The flutter MethodChannel result to communicate back to Dart.
     */
    override fun handleCameraPermission(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
    ) = when {
        // An already granted permission answers at once without showing a dialog.
        hasPermission(activity, "android.permission.CAMERA") -> {
            respond(call, result, 1, isGranted = true)
        }

        else -> {
            // requestCode 1 selects the status mapping in permissionStatus; the system request
            // itself uses 101.
            requestPermission(
                activity = activity, call = call, result = result,
                permissions = arrayOf("android.permission.CAMERA"),
                requestCode = 1,
            )
        }
    }

    /**
     * Handles gallery permission requests like camera ones, for the photo permission from Android 13
     * and the storage read permission before it.
     */
    override fun handleGalleryPermission(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            "android.permission.READ_MEDIA_IMAGES"
        } else {
            "android.permission.READ_EXTERNAL_STORAGE"
        }
        // requestCode 9 is the gallery's code in permissionStatus.
        when {
            hasPermission(activity, permission) -> respond(call, result, 9, isGranted = true)
            else -> requestPermission(
                activity = activity, call = call, result = result,
                permissions = arrayOf(permission),
                requestCode = 9,
            )
        }
    }

    /**
     * Processes the result of a permission request.
     *
     * @param event The [PermissionServiceEvent] containing the results of the permission request.
     * @param call The method call originally initiated by Flutter.
     * @param result The [MethodChannel.Result] used to communicate permission status back to Flutter.
     * @param requestCode The unique code associated with the permission request.
     */
    private fun respondWithPermission(
        event: PermissionServiceEvent,
        call: MethodCall,
        result: MethodChannel.Result,
        requestCode: Int,
    ) {
        // Only the first grant result counts, which matches the single CAMERA permission
        // requested; an empty array, as when the dialog is interrupted, counts as denied.
        val requestGranted = event.grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        respond(
            call = call,
            result = result,
            requestCode = requestCode,
            isGranted = requestGranted
        )
    }

    /**
     * Checks if a specific permission has been granted.
     *
     * @param context The current context.
     * @param permission The permission to check.
     * @return `true` if the permission is granted, otherwise `false`.
     */
    private fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context, permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests permissions from the user and sets up a subscription to receive the result.
     *
     * @param activity The current activity context.
     * @param call The method call that triggered the permission request.
     * @param result The flutter [MethodChannel.Result] used to respond with the permission result.
     * @param permissions The array of permissions to request.
     * @param requestCode The unique code associated with the permission request.
     */
    private fun requestPermission(
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result,
        permissions: Array<String>,
        requestCode: Int,
    ) {
        // Subscribe to the event bus to listen for permission response events.
        pendingSubscription = PermissionEventBus.ofType(PermissionServiceEvent::class.java)
            // Taking only the first event means each request answers its result once, also when a
            // second request made before the first is answered replaces this field.
            .take(1)
            .subscribe { event ->
                respondWithPermission(event, call, result, requestCode)
            }
        // Launch the permission request to the Android system.
        ActivityCompat.requestPermissions(activity, permissions, 101)
    }

    /**
     * Sends the result of a permission request back to Flutter.
     *
     * @param call The method call that triggered the permission request.
     * @param result The flutter [MethodChannel.Result] to respond with the permission status.
     * @param requestCode The unique code associated with the permission request.
     * @param isGranted Indicates whether the permission was granted.
     */
    private fun respond(
        call: MethodCall,
        result: MethodChannel.Result,
        requestCode: Int,
        isGranted: Boolean,
    ) {
        // A null status becomes a channel error carrying the request code in its details.
        when (
            val status = permissionStatus(
                requestCode = requestCode,
                isGranted = isGranted
            )
        ) {
            // Unreachable while permissionStatus returns non-null for every code.
            null -> result.error(
                call.method,
                "Failed to handle permission request.",
                "PermissionCode:  $requestCode"
            )

            else -> result.success(status)
        }
    }

    /**
     * Maps a permission code to the status sent back to Flutter; codes without a mapping report `false`.
     */
    private fun permissionStatus(requestCode: Int, isGranted: Boolean): Boolean? = when (requestCode) {
        // For example, code 1 with isGranted true gives true; code 5 gives false whatever was
        // granted.
        1, 2, 7, 9, 14 -> isGranted
        else -> false
    }
}
