package entities

/**
 * The logged-in driver's details.
 */
class ActiveJourney {
    var userId: Long = 0
    var ssoId: String = ""
    var fullName: String = ""
    /**
     * Null until a login supplies a token; deviceId then returns null as well.
     */
    var token: String? = null
    /** The address of the unit the user is logged in to on the ongoing trip, if any. */
    var unitId: String? = null

    /** The driver's identity in the vehicle events: the login token. */
    fun deviceId(): String? = token
}
