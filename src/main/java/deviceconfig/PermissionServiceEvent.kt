package deviceconfig

/**
 * Represents an event triggered when a permission request is answered.
 *
 * @property requestCode The unique identifier for the permission request.
 * @property grantResults An array of results for the permissions.
 */
data class PermissionServiceEvent(
    val requestCode: Int,
    val grantResults: IntArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PermissionServiceEvent

        if (requestCode != other.requestCode) return false
        // Plain == on IntArray compares references; contentEquals compares the elements.
        if (!grantResults.contentEquals(other.grantResults)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestCode
        // Matches equals: the same code and the same elements give the same hash.
        result = 31 * result + grantResults.contentHashCode()
        return result
    }
}
