package deviceconfig

/**
 * Screen orientations that can be requested for an activity.
 */
enum class ScreenOrientation {
    Landscape,
    Portrait,
    All
}
