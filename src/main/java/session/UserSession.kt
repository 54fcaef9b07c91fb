package session

/**
 * The logged-in user's credentials, as the activation link or QR code gave them.
 */
class UserSession {
    /**
     * Gson keeps these defaults, zero and empty text, for fields missing from the stored JSON.
     */
    var userId: Long = 0
    var ssoId: String = ""
    var pin: String = ""
    var token: String = ""
}
