package host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.android.externalstorage.ExternalStorageProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The engine's and the device's part, under Robolectric: attaches the plugins to a stand-in
 * messenger and an activity, delivers calls, and answers permission and picker requests.
 */
class StandInEngine(private vararg val plugins: FlutterPlugin) {
    /**
     * setup() takes the activity through create, start and resume, so it has a window to set flags
     * on.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val binding = ActivityPluginBinding(activity)
    private val messenger = BinaryMessenger()

    init {
        // Registered under the authority UriPathResolver checks, so picked document uris open
        // through the stub.
        Robolectric.setupContentProvider(ExternalStorageProvider::class.java, "com.android.externalstorage.documents")
        val pluginBinding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger)
        // Every plugin attaches to the engine before any attaches to the activity.
        plugins.forEach { it.onAttachedToEngine(pluginBinding) }
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
    }

    /**
     * onDetachedFromEngine is not called, so channel handlers stay set and calls still reach the
     * plugins.
     */
    fun detachActivity() = plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }

    /** Sends a call, then runs the main looper's queued work; each reply reaches [onReply] as text. */
    fun send(channel: String, method: String, arguments: Any?, onReply: (String) -> Unit) {
        messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = onReply("success $result")

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                onReply("error $errorCode $errorMessage $errorDetails")

            override fun notImplemented() = onReply("notImplemented")
        })
        // Runs work posted to the main looper, so replies posted there arrive before send returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The reply given before the call returns, or null. */
    fun call(channel: String, method: String, arguments: Any? = null): String? {
        // Stays null when the reply waits for a dialog or picker; if two replies come, the last
        // wins.
        var reply: String? = null
        send(channel, method, arguments) { reply = it }
        return reply
    }

    /** Answers the last permission request as the system dialog would. */
    fun answerPermissions(grant: Boolean) {
        // The last request is not cleared, so answering twice replays it to the listeners.
        val request = shadowOf(activity).lastRequestedPermission
        val permissions = request.requestedPermissions
        // Granted before the listeners run, so a permission check inside them sees the grant.
        if (grant) shadowOf(activity.application).grantPermissions(*permissions)
        val results = IntArray(permissions.size) {
            if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        binding.onRequestPermissionsResult(request.requestCode, permissions, results)
    }

    /** Answers the newest activity started for a result with [resultCode] and [data] as its uri. */
    fun answerActivityResult(data: Uri?, resultCode: Int = Activity.RESULT_OK) {
        // Taking entries consumes them; with no started activity for a result, first throws
        // NoSuchElementException.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.requestCode >= 0 }
        binding.onActivityResult(started.requestCode, resultCode, Intent().setData(data))
    }

    /** The activities started since the last look, oldest first (Robolectric gives the newest first). */
    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList().asReversed()
}
