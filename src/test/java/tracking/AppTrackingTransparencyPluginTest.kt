/*
 * Checks that AppTrackingTransparencyPlugin answers both the status and request calls with 4 at
 * once, reports the platform as unsupported, and leaves openSettings unimplemented.
 */
package tracking

import host.StandInEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTrackingTransparencyPluginTest {
    private val engine = StandInEngine(AppTrackingTransparencyPlugin())

    private fun call(method: String) = engine.call("app_tracking_transparency", method)

    @Test
    fun reportsTrackingAsNotSupported() {
        assertEquals("success 4", call("getTrackingAuthorizationStatus"))
        // The request replies at once with the same value as the status, without raising any
        // dialog.
        assertEquals("success 4", call("requestTrackingAuthorization"))
        assertEquals("success false", call("isPlatformSupported"))
        assertEquals("notImplemented", call("openSettings"))
    }
}
