package auth

/**
 * What the backend login takes: the user's SSO id, login token and PIN.
 */
class Credentials(val username: String, val password: String, val deviceId: String)
