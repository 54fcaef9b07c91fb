package entities

/**
 * The logged-in driver's details.
 */
class ActiveJourney {
    var userId: Long = 0
    var ssoId: String = ""
    var fullName: String = ""
    var token: String? = null
}
