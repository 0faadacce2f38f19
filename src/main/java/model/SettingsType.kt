package model

/**
 * Settings screens that Dart can open; [Undefined] opens the app's details page.
 */
enum class SettingsType {
    Biometrics,
    Notifications,
    Undefined;

    companion object {
        /**
         * Null or any other name, such as "display", gives Undefined.
         */
        fun fromString(value: String?): SettingsType = when (value) {
            "biometrics" -> Biometrics
            "notifications" -> Notifications
            else -> Undefined
        }
    }
}
