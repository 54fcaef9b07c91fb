/*
 * Starts a login, reporting onInvalidCode after one second for a null or blank username, else
 * calling doLogin.
 */
package app.login

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun LoginManager.proceedLogin(username: String?) {
    if (username.isNullOrBlank()) {
        delay(1000L)
        withContext(Dispatchers.Main) { listener?.onInvalidCode() }
    } else {
        doLogin(username)
    }
}
