/*
 * Drives DeviceConfigPlugin through StandInEngine on the "device_configuration" channel and
 * compares each reply as the text the engine builds: "success <value>", "error <code> <message>
 * <details>" or "notImplemented". Calls answered at once go through call, which keeps the reply
 * given before send returns. Permission and picker flows use send with a reply list and are then
 * settled by answerPermissions, so the order of sends and answers decides which reply lands where.
 * JUnit makes a new instance for each test, so every test starts with a new engine and activity.
 */
package deviceconfig

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import host.StandInEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceConfigPluginTest {
    /**
     * Built per test instance, so the requested orientation, window flags, granted permissions and
     * started intents never carry over between tests.
     */
    private val engine = StandInEngine(DeviceConfigPlugin())

    /**
     * Returns null when the plugin has not answered by the time the main looper goes idle, so
     * asserting on it only checks replies that are given at once.
     */
    private fun call(method: String, arguments: Any? = null) = engine.call("device_configuration", method, arguments)

    /**
     * The infix and binds tighter than !=, so this reads as (flags and FLAG_KEEP_SCREEN_ON) != 0.
     */
    private fun keepsScreenOn() =
        engine.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun readsAppAndDeviceInformation() {
        assertEquals("success Plugins Host", call("getAppName"))
        assertEquals("success dev.plugins.host", call("getBundleId"))
        assertEquals("success 1.2.3", call("getAppVersion"))
        // A list reply is compared as Kotlin's list text, for example "[en_US]".
        assertEquals("success [en_US]", call("getAppLocales"))
        // Only the ending of the device information is pinned; whatever comes before the last
        // comma is not checked.
        assertTrue(call("getDeviceInformation")!!.endsWith(",\nAndroid: 15 (35)"))
    }

    @Test
    fun setsTheRequestedOrientation() {
        // Each call replies true and leaves requestedOrientation at the pinned constant:
        // portraitDown reads back as plain portrait, landscapeLeft as plain landscape and all as
        // unspecified.
        assertEquals("success true", call("setDeviceOrientation", "portraitDown"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, engine.activity.requestedOrientation)
        assertEquals("success true", call("setDeviceOrientation", "landscapeLeft"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, engine.activity.requestedOrientation)
        assertEquals("success true", call("setDeviceOrientation", "all"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, engine.activity.requestedOrientation)
    }

    @Test
    fun rejectsAnUnknownOrientation() {
        // Sets a known orientation first, so the final assertion shows that the refused call left
        // it untouched.
        call("setDeviceOrientation", "landscape")
        // The error code is the method name and the message is incorrect_arguments; the details
        // are null.
        assertEquals("error setDeviceOrientation incorrect_arguments null", call("setDeviceOrientation", "sideways"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, engine.activity.requestedOrientation)
    }

    @Test
    fun setsAndReadsTheWakeLock() {
        // The set call replies with the state it was given, and getWakeLockState reads back the
        // latest value.
        assertEquals("success true", call("setWakeLockState", true))
        assertEquals("success true", call("getWakeLockState"))
        assertEquals("success false", call("setWakeLockState", false))
        assertEquals("success false", call("getWakeLockState"))
        // keepBrightnessOn replies true in both cases, so its effect is checked on the window flag
        // instead.
        assertEquals("success true", call("keepBrightnessOn", true))
        assertTrue(keepsScreenOn())
        assertEquals("success true", call("keepBrightnessOn", false))
        assertFalse(keepsScreenOn())
    }

    @Test
    fun rejectsANonBooleanWakeLockState() {
        // A string, or a null argument, where a Boolean is expected is refused, and the screen-on
        // flag stays clear after both refusals.
        assertEquals("error setWakeLockState incorrect_arguments null", call("setWakeLockState", "on"))
        assertEquals("error keepBrightnessOn incorrect_arguments null", call("keepBrightnessOn", null))
        assertFalse(keepsScreenOn())
    }

    @Test
    fun answersAGrantedCameraPermissionAtOnce() {
        // With the permission already granted, neither method needs a dialog, so both reply true
        // within call.
        shadowOf(engine.activity.application).grantPermissions(Manifest.permission.CAMERA)
        for (method in listOf("checkCamera", "requestCamera")) {
            assertEquals("success true", call(method))
        }
    }

    @Test
    fun asksTheSystemForGalleryAccessRatherThanTheCamera() {
        // The camera is granted so that this test shows the gallery is requested separately, for
        // READ_MEDIA_IMAGES alone; denying it replies false.
        shadowOf(engine.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val replies = mutableListOf<String>()
        engine.send("device_configuration", "requestGallery", null) { replies += it }
        val request = shadowOf(engine.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        engine.answerPermissions(grant = false)
        assertEquals(listOf("success false"), replies)
    }

    @Test
    fun asksTheSystemForTheCameraAndAnswersWhatTheUserChose() {
        val replies = mutableListOf<String>()
        // requestCamera does not reply until answerPermissions runs; the request must use code 101
        // and name only CAMERA.
        engine.send("device_configuration", "requestCamera", null) { replies += it }
        val request = shadowOf(engine.activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        engine.answerPermissions(grant = false)
        // While the permission is still denied, checkCamera also raises a request, and granting it
        // answers that call true.
        engine.send("device_configuration", "checkCamera", null) { replies += it }
        engine.answerPermissions(grant = true)
        assertEquals(listOf("success false", "success true"), replies)
    }

    @Test
    fun answersEachOfTwoCameraRequestsOnce() {
        // Both calls are pending before any answer. The deny answers both as false, and the later
        // grant adds no reply, so each Result is answered once.
        val replies = mutableListOf<String>()
        engine.send("device_configuration", "checkCamera", null) { replies += "checkCamera $it" }
        engine.send("device_configuration", "requestCamera", null) { replies += "requestCamera $it" }
        engine.answerPermissions(grant = false)
        engine.answerPermissions(grant = true)
        assertEquals(listOf("checkCamera success false", "requestCamera success false"), replies)
    }

    @Test
    fun opensEachSettingsScreen() {
        assertEquals("success true", call("openSettings", "notifications"))
        assertEquals("success true", call("openSettings", "biometrics"))
        // "display" is not a known settings name, yet it still succeeds and opens the app details
        // page.
        assertEquals("success true", call("openSettings", "display"))
        // startedActivities lists the oldest first, so this destructuring follows the order of the
        // calls above; any further intent would go unchecked.
        val (notifications, security, details) = engine.startedActivities()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.action)
        // The notification intent names the package in EXTRA_APP_PACKAGE, while the details intent
        // carries it as a package: uri with the default category.
        assertEquals("dev.plugins.host", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, security.action)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals(Uri.parse("package:dev.plugins.host"), details.data)
        assertTrue(details.hasCategory(Intent.CATEGORY_DEFAULT))

        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, which
        // drives the plugin into its "Failed to open settings" error path.
        shadowOf(engine.activity.application).checkActivities(true)
        val replies = mutableListOf<String>()
        engine.send("device_configuration", "openSettings", "notifications") { replies += it }
        assertEquals(listOf("error openSettings Failed to open settings null"), replies)
    }

    @Test
    fun leavesTheOtherCallsUnimplemented() {
        val methods = listOf(
            "setBrightness", "getBrightness", "startAudioSession", "endAudioSession", "setVolume", "getVolume",
            "requestAudio", "checkAudio", "requestLocation", "checkLocation", "vibrate",
        )
        // Each method must reply notImplemented at once, not with an error or a success.
        for (method in methods) assertEquals("notImplemented", call(method))
    }

    @Test
    fun refusesCallsWhileNoActivityIsAttached() {
        engine.detachActivity()
        // Once detached, the call is refused with the method name as the code and "Activity is not
        // attached" as the message.
        assertEquals("error getAppName Activity is not attached null", call("getAppName"))
    }
}
