/*
 * Serves Flutter method-channel calls that need the current Activity: the keep-screen-on flag,
 * locales, package name, version, label, device text, orientation and settings screens. Camera and
 * gallery permission calls go straight to the permission handler. Orientation requests are first
 * reduced to a screen mode and then handed to the orientation setter. Each method answers its
 * Result once and returns right after; failures use the call's method name as the error code and a
 * fixed message. Window flags are read and written on whichever activity the caller passes in.
 */
package deviceconfig

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import model.OrientationRequest
import model.SettingsType
import java.util.Locale

class DeviceControlHandler(
    private val permissionService: CameraPermissionHandler,
    private val deviceOrientationService: OrientationSetter,
) : DeviceConfigService {
    /**
     * Forwards unchanged, so the permission handler is responsible for replying to result.
     */
    override fun handleCameraPermission(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        permissionService.handleCameraPermission(activity, call, result)
    }
    override fun handleGalleryPermission(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        permissionService.handleGalleryPermission(activity, call, result)
    }

    override fun keepScreenOn(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        // A missing or non-Boolean argument becomes null here and is answered with
        // incorrect_arguments, leaving the window untouched.
        val state: Boolean? = call.arguments as? Boolean
        if (state == null) {
            result.error(call.method, "incorrect_arguments", null)
            return
        }

        if (state) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Replies true whether the flag was added or cleared, not the resulting state.
        result.success(true)
    }

    /**
     * Masks the window's flag word with FLAG_KEEP_SCREEN_ON; any nonzero result means the screen
     * is held on.
     */
    override fun readWakeLockState(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        try {
            val flags = activity.window.attributes.flags
            val isEnabled = (flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
            result.success(isEnabled)
        } catch (e: Exception) {
            result.error(call.method, "Failed to check wake lock state", null)
        }
    }

    /**
     * Always replies with a list and never an error. On SDK above M it lists every configured
     * locale in configuration order, and below that it lists only the default locale. If anything
     * throws, the default locale is appended to whatever was already collected.
     */
    override fun readAppLocales(activity: Activity, result: MethodChannel.Result) {
        val locales = mutableListOf<String>()
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                val resourceLocales = activity
                    .resources
                    .configuration
                    .locales
                // The range 0..<size is half-open, so indices run from 0 to size-1, and an empty
                // locale list adds nothing.
                for (i in 0..<resourceLocales.size()) {
                    locales.add(resourceLocales.get(i).toString())
                }
            } else {
                locales.add(Locale.getDefault().toString())
            }
        } catch (e: Throwable) {
            locales.add(Locale.getDefault().toString())
        }
        result.success(locales)
    }

    /**
     * Unlike keepScreenOn, this replies with the requested state. If the flag already matches, for
     * example state true with the flag set, it replies true without touching the window.
     */
    override fun setWakeLockState(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        val state: Boolean? = call.arguments as? Boolean
        if (state == null) {
            result.error(call.method, "incorrect_arguments", null)
            return
        }
        try {
            val flags = activity.window.attributes.flags
            val isEnabled = (flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
            if (isEnabled == state) {
                result.success(state)
                return
            }
            if (state) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            result.success(state)
        } catch (e: Exception) {
            result.error(call.method, "Failed to set wake lock state", null)
        }
    }

    override fun readBundleId(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        try {
            val bundleId = activity.packageName
            result.success(bundleId)
        } catch (e: Exception) {
            result.error(call.method, "Failed to fetch app bundle id", null)
        }
    }

    /**
     * Joins versionName and versionCode with a dot; for example, name 1.2.0 and code 42 give
     * 1.2.0.42.
     */
    override fun readAppVersion(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        try {
            val packageInfo = activity
                .packageManager
                .getPackageInfo(activity.packageName, 0)
            val versionName = packageInfo.versionName
            // longVersionCode exists from P onward; earlier versions read the deprecated int
            // versionCode instead.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }
            result.success("$versionName.$versionCode")
        } catch (e: Exception) {
            result.error(call.method, "Failed to fetch app version", null)
        }
    }

    override fun readDeviceInfo(activity: Activity, result: MethodChannel.Result) {
        // Two lines of text: brand and model, then release and SDK level, for example "Android: 14
        // (34)".
        val deviceInfo = "${Build.BRAND} ${Build.MODEL},\nAndroid: ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        result.success(deviceInfo)
    }

    override fun readAppName(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        try {
            val pm = activity.packageManager
            // Looks up ApplicationInfo by this app's own package name, then asks the package
            // manager for its display label.
            val applicationInformation = pm.getApplicationInfo(activity.applicationInfo.packageName, 0)
            val appName = pm.getApplicationLabel(applicationInformation)
            result.success(appName ?: "")
        } catch (e: Exception) {
            result.error(call.method, "Failed to fetch app name", null)
        }
    }

    override fun setDeviceOrientation(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        // A missing or non-String argument reaches fromString as null; anything it maps to
        // Undefined is rejected before any orientation change.
        val orientationString = call.arguments as? String
        val newOrientation = OrientationRequest.fromString(orientationString)
        if (newOrientation == OrientationRequest.Undefined) {
            result.error(call.method, "incorrect_arguments", null)
            return
        }

        // Collapses the request to three modes: both portrait directions lock to Portrait, every
        // landscape variant to Landscape, and every other defined request to All.
        val orientation = when (newOrientation) {
            OrientationRequest.PortraitUp, OrientationRequest.PortraitDown -> ScreenOrientation.Portrait
            OrientationRequest.Landscape, OrientationRequest.LandscapeLeft, OrientationRequest.LandscapeRight -> {
                ScreenOrientation.Landscape
            }
            else -> ScreenOrientation.All
        }

        deviceOrientationService.setOrientation(activity, orientation)
        result.success(true)
    }

    /**
     * Suppresses lint for constants newer than the minimum SDK; their use is guarded by SDK checks
     * in the intent builders.
     */
    @SuppressLint("InlinedApi")
    override fun openAppSettings(activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        val settingsTypeString = call.arguments as? String
        val settingsType = SettingsType.fromString(settingsTypeString)
        try {
            // Undefined falls back to this app's details page; the other two types get dedicated
            // screens.
            val intent = when (settingsType) {
                SettingsType.Biometrics -> createSecuritySettingsIntent(activity)
                SettingsType.Notifications -> createNotificationSettingsIntent(activity)
                SettingsType.Undefined -> createAppSettingsIntent(activity)
            }

            // Launching inside the try means a launch failure, such as no matching settings
            // screen, becomes an error reply rather than an uncaught exception.
            activity.startActivity(intent)
            result.success(true)
        } catch (e: Exception) {
            result.error(call.method, "Failed to open settings", null)
        }
    }

    /**
     * The package: URI selects this app's own page in the system application details screen.
     */
    private fun createAppSettingsIntent(activity: Activity): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + activity.packageName)
        return intent
    }

    /**
     * From O onward it uses the public action with EXTRA_APP_PACKAGE. Older versions get the same
     * action spelled out as a string, plus app_package and app_uid extras.
     */
    private fun createNotificationSettingsIntent(activity: Activity): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", activity.packageName)
                putExtra("app_uid", activity.applicationInfo.uid)
            }
        } else {
            createAppSettingsIntent(activity)
        }
    }

    /**
     * Both branches open the general security settings and differ only in the extras attached,
     * mirroring the notification builder.
     */
    private fun createSecuritySettingsIntent(activity: Activity): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent().apply {
                action = Settings.ACTION_SECURITY_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent().apply {
                action = Settings.ACTION_SECURITY_SETTINGS
                putExtra("app_package", activity.packageName)
                putExtra("app_uid", activity.applicationInfo.uid)
            }
        } else {
            createAppSettingsIntent(activity)
        }
    }
}
