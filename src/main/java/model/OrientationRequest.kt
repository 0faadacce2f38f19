package model

/**
 * Orientations that Dart can request; [Undefined] marks an argument that names none of them.
 */
enum class OrientationRequest {
    PortraitUp,
    PortraitDown,
    Landscape,
    LandscapeLeft,
    LandscapeRight,
    All,
    Undefined;

    companion object {
        /**
         * Case-sensitive; null or any other text, such as "sideways" or "PortraitUp", gives
         * Undefined.
         */
        fun fromString(value: String?): OrientationRequest = when (value) {
            "portraitUp" -> PortraitUp
            "portraitDown" -> PortraitDown
            "landscape" -> Landscape
            "landscapeLeft" -> LandscapeLeft
            "landscapeRight" -> LandscapeRight
            "all" -> All
            else -> Undefined
        }
    }
}
