/*
 * Maps each ScreenOrientation to an Android requested-orientation constant and applies it to the
 * activity at once.
 */
package deviceconfig

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * Implementation of the Set orientation mechanism.
 */
class OrientationSetterImpl : OrientationSetter {
    /**
     * Suppresses the lint warning about fixing an activity to portrait, which the Portrait case
     * does.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun setOrientation(activity: Activity, orientation: ScreenOrientation) {
        activity.requestedOrientation = when(orientation) {
            ScreenOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            ScreenOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // All sets the unspecified value, which lets the system choose and undoes an earlier
            // lock.
            ScreenOrientation.All -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
