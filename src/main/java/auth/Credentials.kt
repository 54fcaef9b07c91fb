package auth

/**
 * What the backend login takes: the user's SSO id, login token and PIN.
 */
class Credentials(val ssoId: String, val loginToken: String, val pin: String)
