package deviceconfig

import android.app.Activity

/**
 * Contract for setting the orientation of an given [Activity].
 */
interface OrientationSetter {
    fun setOrientation(activity: Activity, orientation: ScreenOrientation)
}
